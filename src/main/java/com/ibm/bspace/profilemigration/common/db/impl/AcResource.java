/*
 * Describes the AC_RESOURCE table with eight typed columns, OWNER_UID as the query column and a
 * caller-set row count. It is the one table in this group whose deleteData does work: it binds
 * each entry of getSpaceOIDs to a single prepared DELETE and sends the statements in batches of at
 * most getMaxRowsInBatch.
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

public class AcResource extends MigrationTable {

	public AcResource() {
		_columns = new ArrayList<MigrationColumn>();
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("OWNER_UID", Types.VARCHAR));
		_columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("RESOURCE_TYPE", Types.VARCHAR));
		_columns.add(new MigrationColumn("ROLE_BLOCKS", Types.VARCHAR));
		_columns.add(new MigrationColumn("CREATED", Types.BIGINT));
		_columns.add(new MigrationColumn("MODIFIED", Types.BIGINT));
		_columns.add(new MigrationColumn("STATE", Types.INTEGER));
	}

	protected List<MigrationColumn> _columns;

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "AC_RESOURCE";
	}

	@Override
	public String getColumnNameInQuery() {
		return "OWNER_UID";
	}

	private int rowCount = 0;

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public boolean isTableWithBolbData() {
		return false;
	}

	@Override
	public void deleteData(DataSource dataSource, String schemaName) throws BSpaceSchemaUpgradeException {

		Connection dbConn = null;
		PreparedStatement deleteStmt = null;
		String sql;

		int currentRowsInBatch = 0;
		int MaxRowsInBatch = getMaxRowsInBatch();
		try {
			dbConn = dataSource.getConnection();
			// Only the OID is bound as a parameter; the schema name is joined into the SQL text.
			// Rows are matched on RESOURCE_OID, not on the OWNER_UID column that
			// getColumnNameInQuery reports.
			sql = "DELETE FROM " + schemaName + ".AC_RESOURCE WHERE RESOURCE_OID = ?";
			deleteStmt = dbConn.prepareStatement(sql);

			for (int index = 0; index < getSpaceOIDs().size(); index++) {
				System.out.println("delete ac_resource.resource_oid: " + getSpaceOIDs().get(index));
				deleteStmt.setString(1, getSpaceOIDs().get(index));
				deleteStmt.addBatch();

				// With a batch size of 100 and 250 OIDs, batches are sent after the 100th and
				// 200th rows and the last 50 after the loop. A size of zero or less is never
				// matched, so all rows wait for that final send.
				if (++currentRowsInBatch == MaxRowsInBatch) {
					deleteStmt.executeBatch();
					deleteStmt.clearBatch();
					currentRowsInBatch = 0;
				}
			}
			// Sends any partial batch left over; an empty OID list executes nothing, though a
			// connection is still opened and closed.
			if (currentRowsInBatch > 0) {
				deleteStmt.executeBatch();
				deleteStmt.clearBatch();
			}		
		} 
		catch (SQLException ex) {
			ex.printStackTrace();
			// Only the message text goes into the new exception.
			throw new BSpaceSchemaUpgradeException(ex.getMessage());
		} finally {
			// Runs on success and failure alike; either variable can still be null here if
			// getConnection or prepareStatement threw.
			BSpaceSchemaUpgradeUtilities.closeConnection(dbConn);
			BSpaceSchemaUpgradeUtilities.closeStatement(deleteStmt);
		}

	}
}
