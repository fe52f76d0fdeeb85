/*
 * Describes the NAVNODE table and removes the node rows that belong to the spaces listed by
 * getSpaceOIDs. deleteData binds each space OID into one prepared DELETE and sends the statements
 * in JDBC batches sized by getMaxRowsInBatch, then closes its connection and statement. The column
 * list holds a BLOB column, CONTENT, and isTableWithBolbData returns true; getColumnNameInQuery
 * returns OWNER_OID.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * NavNode is used for modeling the data structure in NAVNODE table
 */
public class NavNode extends MigrationTable {

	protected List<MigrationColumn> _columns = null;

	public NavNode() {
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("THEME_ID", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("THEME_NAME", Types.VARCHAR));
		//4 theme content
		_columns.add(new MigrationColumn("CONTENT", "CONTENT", Types.BLOB));
		//5
		_columns.add(new MigrationColumn("BYTE_COUNT", Types.INTEGER));
		//6
		_columns.add(new MigrationColumn("IS_ZIPPED", Types.INTEGER));
		//7
		_columns.add(new MigrationColumn("COMMUNITY_OID", Types.VARCHAR));
		//8
		_columns.add(new MigrationColumn("SPACE_OID", Types.VARCHAR));
		//9 CREATED
		_columns.add(new MigrationColumn("CREATED", Types.BIGINT));
		//10 MODIFIED
		_columns.add(new MigrationColumn("MODIFIED", Types.BIGINT));
		//11 state
		_columns.add(new MigrationColumn("STATE", Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "NAVNODE";
	}
	
	@Override
	public void deleteData(DataSource ds, String dbSchema) throws BSpaceSchemaUpgradeException {
		Connection connection = null;
		PreparedStatement stmt = null;
		// A batch is sent when the counter reaches this value. With five OIDs and a limit of 2,
		// the batches hold 2, 2 and then 1 row. A limit of 0 or below is never reached, because
		// the counter is at least 1 when compared, so all OIDs go in the final flush.
		int maxRowsInBatch = getMaxRowsInBatch();
		int currentRowsInBatch = 0;

		try {
			connection = ds.getConnection();
			// Only the space OID is a bound parameter; the schema becomes part of the SQL text, so
			// one statement is prepared and reused for every OID.
			stmt = connection.prepareStatement(new StringBuilder("DELETE FROM ")
													.append(dbSchema)
													.append(".NAVNODE WHERE SPACE_OID = ?")
													.toString());

			//delete the navnode records of the given spaces
			for(int i = 0; i < getSpaceOIDs().size(); i++)
			{
				System.out.println("delete navnode.space_oid: " + getSpaceOIDs().get(i));			
				stmt.setString(1, getSpaceOIDs().get(i));
				stmt.addBatch();
				currentRowsInBatch++;
		
				if( currentRowsInBatch == maxRowsInBatch )
				{
					stmt.executeBatch();
					stmt.clearBatch();
									
					currentRowsInBatch = 0;
								
				}
			}
			
			// Sends the rows left over after the last full batch. With an empty space list nothing
			// was added and no batch runs.
			if(currentRowsInBatch > 0 ){
				stmt.executeBatch();
				stmt.clearBatch();
			}
			

		} catch (SQLException e) {
			// Prints the trace and rethrows with only the message, so the SQLException object
			// itself is not passed to BSpaceSchemaUpgradeException.
			e.printStackTrace();
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		} finally {
			BSpaceSchemaUpgradeUtilities.closeConnection(connection);
			BSpaceSchemaUpgradeUtilities.closeStatement(stmt);
		}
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

	@Override
	public boolean isTableWithBolbData()
	{
		return true;
	}
	
	@Override
	public String getColumnNameInQuery() 
	{
		return "OWNER_OID";
	}
}
