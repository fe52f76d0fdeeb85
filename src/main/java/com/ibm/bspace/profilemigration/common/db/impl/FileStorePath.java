package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * FileStorePath is used for modeling the data structure in FILESTORE_PATH table
 */
public class FileStorePath extends MigrationTable {
	
	protected List<MigrationColumn> _columns = null;
	
	/**
	 * Only CREATED and MODIFIED use the three-argument MigrationColumn constructor, which repeats
	 * the column name.
	 */
	public FileStorePath() {
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("PARENT_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("NAME", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("PATH", Types.VARCHAR));
		//4
		_columns.add(new MigrationColumn("LOCKED", Types.VARCHAR));
		//5
		_columns.add(new MigrationColumn("OWNER", Types.VARCHAR));
		//6 CREATED
		_columns.add(new MigrationColumn("CREATED", "CREATED", Types.BIGINT));
		//7 MODIFIED
		_columns.add(new MigrationColumn("MODIFIED", "MODIFIED", Types.BIGINT));
		//8
		_columns.add(new MigrationColumn("COLL_TYPE", Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "FILESTORE_PATH";
	}
	
	private int rowCount = 0;

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public void setRowCount(int count) { 
		this.rowCount = count;
	}
	
	/**
	 * Unlike most tables here, the query column is PARENT_OID rather than OID.
	 */
	@Override
	public String getColumnNameInQuery() 
	{
		return "PARENT_OID";
	}
	
	@Override
	public void deleteData(DataSource ds, String dbSchema) throws BSpaceSchemaUpgradeException {

		// dbSchema is joined to the table name as given, so it must be the bare schema name with
		// no trailing dot.
		Connection connection = null;
		Statement stmt = null;
		
		// A LIKE pattern also matches every path that shares its prefix, so the user folders
		// are matched with a trailing slash: '/_users/admin/%' keeps '/_users/administrator'.
		// The folders '/_users/admin' and '/_users/anonymous' themselves are removed by equality.
		try 
		{
			connection = ds.getConnection();
			// All seven deletes run in order on this one Statement. An SQLException stops the
			// rest, and this method issues no rollback.
			stmt = connection.createStatement();

			//delete data for 'templates' under 'public'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH LIKE '/public/templates%'");
			
			//delete data for '_SYSTEM/version.txt' 
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH = '/_SYSTEM/version.txt'");

			//delete data for '0'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE OID = '0'");
			
			//delete data for '/_users/admin' and '/_users/admin/%'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH = '/_users/admin' OR PATH LIKE '/_users/admin/%'");
			
			//delete data for '/_users/anonymous/%'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH LIKE '/_users/anonymous/%'");
			
			//delete data for '/_users/anonymous'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH = '/_users/anonymous'");
			
			//delete data for '/public/file.txt'
			stmt.executeUpdate("DELETE FROM " + dbSchema + ".FILESTORE_PATH WHERE PATH = '/public/file.txt'"); 			
			

		} catch (SQLException e) {
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		} finally {
			BSpaceSchemaUpgradeUtilities.closeConnection(connection);
			BSpaceSchemaUpgradeUtilities.closeStatement(stmt);
		}
		
	}
	
	@Override
	public boolean isTableWithBolbData() {
		return false;
	}

}
