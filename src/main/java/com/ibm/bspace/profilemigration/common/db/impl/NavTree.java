/*
 * Describes the NAV_TREE table and deletes its entries for pages that belong to the spaces listed
 * by getSpaceOIDs. deleteData binds each space OID into one prepared DELETE with an EXISTS test
 * against NAVNODE. It sends the statements in batches of getMaxRowsInBatch and flushes the
 * remainder at the end. A SQLException is rethrown as BSpaceSchemaUpgradeException without a
 * printed trace, and the connection and statement are closed in finally.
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
 * NavTree is used for modeling the data structure in NAV_TREE table
 */
public class NavTree extends MigrationTable {

	protected List<MigrationColumn> _columns = null;

	public NavTree() {
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("PAGE_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("PARENT_OID", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("ORDINAL", Types.INTEGER));
		//4
		_columns.add(new MigrationColumn("IS_VIRTUAL", Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "NAV_TREE";
	}
	
	@Override
	public void deleteData(DataSource ds, String dbSchema) throws BSpaceSchemaUpgradeException {
		Connection connection = null;
		PreparedStatement stmt = null;
		int maxRowsInBatch = getMaxRowsInBatch();
		int currentRowsInBatch = 0;

		try {
			connection = ds.getConnection();
			// With the columns modelled here, PAGE_OID exists only in NAV_TREE and OID only in
			// NAVNODE, so a row goes when its page is a NAVNODE row of the given space. The test
			// reads NAVNODE, so this must run while those NAVNODE rows still exist; after
			// NavNode.deleteData has removed them, it deletes nothing.
			StringBuilder stbDeleteNavPageOrder = new StringBuilder("DELETE FROM ")
													.append(dbSchema)
													.append(".NAV_TREE WHERE ")
													.append("EXISTS (SELECT 1 FROM ")
													.append(dbSchema)
													.append(".NAVNODE WHERE PAGE_OID = OID ")
													.append(" AND SPACE_OID = ?)");
			stmt = connection.prepareStatement(stbDeleteNavPageOrder.toString());

			//delete the page order records of the given spaces
			for(int i = 0; i < getSpaceOIDs().size(); i++)
			{
				stmt.setString(1, getSpaceOIDs().get(i));
				stmt.addBatch();
								
				currentRowsInBatch++;
		
				// Same batching as NavNode: a limit of 3 with seven OIDs sends batches of 3, 3 and
				// 1.
				if( currentRowsInBatch == maxRowsInBatch )
				{
					stmt.executeBatch();
					stmt.clearBatch();

					currentRowsInBatch = 0;
								
				}
			}
			
			if(currentRowsInBatch > 0 ){
				stmt.executeBatch();
				stmt.clearBatch();
			}

		} catch (SQLException e) {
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
	public boolean isTableWithBolbData() {
		return false;
	}

	@Override
	public String getColumnNameInQuery() 
	{
		return "OWNER_OID";
	}
	
}
