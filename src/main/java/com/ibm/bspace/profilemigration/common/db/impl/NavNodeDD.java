/*
 * Describes the NAVNODE_DD table, whose rows pair an owner and resource with a NAME and VALUE, and
 * removes references to the spaces listed by getSpaceOIDs. deleteData first deletes every
 * WS_ADDED_TO_FAVS row, then reads the whole table. For DEFAULT_SPACE and FAVORITES rows it
 * decides in memory which rows to delete and which FAVORITES values to rewrite. The decisions are
 * kept in parallel lists and applied after the scan, one prepared statement execution per row. All
 * statements share one connection, closed with them in finally, and any SQLException is printed
 * and rethrown as BSpaceSchemaUpgradeException.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.sql.DataSource;

/**
 * NavNodeDD is used for modeling the data structure in NAVNODE_DD table
 */
public class NavNodeDD extends MigrationTable {
	
	protected List<MigrationColumn> _columns = null;
	
	public NavNodeDD() {
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("NAME", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("VALUE", Types.VARCHAR));
	}
	
	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "NAVNODE_DD";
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
	public void deleteData(DataSource ds, String dbSchema) throws BSpaceSchemaUpgradeException {
		Connection connection = null;
		Statement queryStmt = null;
		PreparedStatement deleteStmt = null;
		PreparedStatement updateStmt = null;
		Statement execStmt = null;
		String deleteSQL;
		String updateSQL;
		ResultSet rs = null;
		// The delete lists hold RESOURCE_OID, OWNER_OID and NAME of rows to delete. The update lists
		// hold the same key plus the new VALUE of rows to update. Entries at the same index belong
		// to one row.
		ArrayList<String> deleteResourceOIDs = new ArrayList<String>();
		ArrayList<String> deleteOwnerOIDs = new ArrayList<String>();
		ArrayList<String> deleteNames = new ArrayList<String>();
		ArrayList<String> updateResourceOIDs = new ArrayList<String>();
		ArrayList<String> updateOwnerOIDs = new ArrayList<String>();
		ArrayList<String> updateNames = new ArrayList<String>();
		ArrayList<String> updateValues = new ArrayList<String>();
		// Holds the space OIDs so each DEFAULT_SPACE value and each FAVORITES entry is checked by
		// a hash lookup instead of a scan of the list.
		HashSet<String> greenSpaceOIDs = new HashSet<String>();
		
		
		try {
			connection = ds.getConnection();
			execStmt = connection.createStatement();
			
			//0. Remove globally any rows from the NAVNODE_DD table where the name column equals: com.ibm.mashups.user.hidden.WS_ADDED_TO_FAVS
			deleteSQL = new StringBuilder("DELETE FROM ")
									.append(dbSchema)
									.append(".NAVNODE_DD WHERE NAME = 'com.ibm.mashups.user.hidden.WS_ADDED_TO_FAVS'")
									.toString();
			System.out.println(deleteSQL);
			// This delete does not depend on the space list, so it removes those rows even when
			// getSpaceOIDs is empty.
			execStmt.execute(deleteSQL);

			//1. Remove any rows from the NAVNODE_DD table where the name column equals: com.ibm.mashups.user.DEFAULT_SPACE
			//   or com.ibm.mashups.user.hidden.FAVORITES, and the value column holds only the given spaces;
			//   remove the given spaces from the other FAVORITES values
			
			for(int i = 0; i < getSpaceOIDs().size(); i++)
			{
				greenSpaceOIDs.add(getSpaceOIDs().get(i));
			}
			// retrieve all rows of NAVNODE_DD
			StringBuilder stbSQL = new StringBuilder(" SELECT RESOURCE_OID, OWNER_OID, NAME, VALUE");
			stbSQL.append(" FROM ").append(dbSchema).append(".NAVNODE_DD") ;
			String query = stbSQL.toString();
			queryStmt = connection.createStatement();
			// Reads every row of the table; rows with other names are skipped in the loop, not by
			// the query.
			rs = queryStmt.executeQuery(query);
			
			// prepare data for update table NAVNODE_DD
			while(rs.next()) {		
				String name = rs.getString(3);
				if(name.equals("com.ibm.mashups.user.hidden.FAVORITES") || name.equals("com.ibm.mashups.user.DEFAULT_SPACE"))
				{
					String value = rs.getString(4);
					if(name.equals("com.ibm.mashups.user.DEFAULT_SPACE"))
					{
						// A DEFAULT_SPACE value is compared whole, so the row is deleted only when
						// its value equals one of the given OIDs exactly.
						if(greenSpaceOIDs.contains(value))
						{
							deleteResourceOIDs.add(rs.getString(1));
							deleteOwnerOIDs.add(rs.getString(2));
							deleteNames.add(name);
						}
					}			
					else
					{
						String coma = ";";
						// FAVORITES holds a semicolon-separated OID list. With value 'a;b;c' and
						// given OIDs {b}, the loop keeps 'a' and 'c' and rebuilds 'a;c'. The
						// separator is added only before the second and later kept entries.
						String[] IDs = value.split(coma);
				
						StringBuffer valueAfterSplit = new StringBuffer("");
						
						for(int n = 0; n < IDs.length; n++)
						{
							if(!greenSpaceOIDs.contains(IDs[n]))
							{
								if(valueAfterSplit.length() > 0)
									valueAfterSplit.append(coma);							
								
								valueAfterSplit.append(IDs[n]);
							}
						}
						// If every entry was removed, e.g. value 'b' with {b}, the row is deleted
						// instead of being stored with an empty VALUE. Any other result is queued
						// for update even when no entry was dropped, so FAVORITES rows without a
						// given OID are rewritten with the rebuilt list.
						if(valueAfterSplit.length() == 0)
						{
							deleteResourceOIDs.add(rs.getString(1));
							deleteOwnerOIDs.add(rs.getString(2));
							deleteNames.add(name);						
						}
						else
						{
							updateResourceOIDs.add(rs.getString(1));
							updateOwnerOIDs.add(rs.getString(2));
							updateNames.add(name);
							updateValues.add(valueAfterSplit.toString());						
						}
					}				
				}
				
			}
		//delete NAVNODE_DD with condition 'com.ibm.mashups.user.DEFAULT_SPACE' or 'com.ibm.mashups.user.hidden.FAVORITES'
		if(!deleteResourceOIDs.isEmpty())
		{
			deleteSQL = new StringBuilder("DELETE FROM ")
									.append(dbSchema)
									.append(".NAVNODE_DD WHERE RESOURCE_OID = ?")
									.append(" AND OWNER_OID = ?")
									.append(" AND NAME = ?")
									.toString();
			deleteStmt = connection.prepareStatement(deleteSQL);
			// Rows are matched on RESOURCE_OID, OWNER_OID and NAME together. Entries at index n of
			// the three delete lists form one key, so the lists must stay the same length.
			for(int n = 0; n < deleteResourceOIDs.size(); n++){
				System.out.println(deleteSQL + " [" + deleteResourceOIDs.get(n) + ", " + deleteOwnerOIDs.get(n) + ", " + deleteNames.get(n) + "]");
				deleteStmt.setString(1, deleteResourceOIDs.get(n));
				deleteStmt.setString(2, deleteOwnerOIDs.get(n));
				deleteStmt.setString(3, deleteNames.get(n));
				deleteStmt.execute();
			}
		}
		//update VALUE when NAME = 'com.ibm.mashups.user.hidden.FAVORITES'
		if(!updateResourceOIDs.isEmpty())
		{
			updateSQL = new StringBuilder("UPDATE ")
									.append(dbSchema)
									.append(".NAVNODE_DD")
									.append(" SET VALUE = ?")
									.append(" WHERE RESOURCE_OID = ?")
									.append(" AND OWNER_OID = ?")
									.append(" AND NAME = ?")
									.toString();
			updateStmt = connection.prepareStatement(updateSQL);
			// The new VALUE is bound first because SET precedes the WHERE clause; the key columns
			// follow in the same order as for the delete.
			for(int n = 0; n < updateResourceOIDs.size(); n++){
				System.out.println(updateSQL + " [" + updateValues.get(n) + ", " + updateResourceOIDs.get(n) + ", " + updateOwnerOIDs.get(n) + ", " + updateNames.get(n) + "]");
				updateStmt.setString(1, updateValues.get(n));
				updateStmt.setString(2, updateResourceOIDs.get(n));
				updateStmt.setString(3, updateOwnerOIDs.get(n));
				updateStmt.setString(4, updateNames.get(n));
				updateStmt.execute();
			}
		}


		} catch (SQLException e) {
			e.printStackTrace();
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		} finally {
			// Closes the connection, the result set and all four statements; statements that were
			// never created are passed here as null.
			BSpaceSchemaUpgradeUtilities.closeConnection(connection);
			BSpaceSchemaUpgradeUtilities.closeResultSet(rs);
			BSpaceSchemaUpgradeUtilities.closeStatement(queryStmt);
			BSpaceSchemaUpgradeUtilities.closeStatement(deleteStmt);
			BSpaceSchemaUpgradeUtilities.closeStatement(updateStmt);
			BSpaceSchemaUpgradeUtilities.closeStatement(execStmt);			
		}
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
