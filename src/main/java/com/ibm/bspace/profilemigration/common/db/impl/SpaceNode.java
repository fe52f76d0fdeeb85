/*
 * Describes the SPACENODE table to the migration framework. The constructor builds a fixed,
 * ordered list of seven columns with their JDBC types, and the overridden getters return that
 * list, the table name, a stored row count and two flags. Unlike the sibling node tables,
 * deleteData here really removes rows: it runs one batched DELETE per OID that getSpaceOIDs()
 * returns, against the schema the caller passes in.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class SpaceNode extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;
	
	public SpaceNode()
	{
		super();
		
		// CREATED, MODIFIED and STATE use the three-argument constructor, which repeats the column
		// name, while the OID columns use the two-argument form.
		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("OWNER_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("ROOTNAV_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("TEMPLATE_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("CREATED", "CREATED", java.sql.Types.BIGINT));
		_columns.add(new MigrationColumn("MODIFIED", "MODIFIED", java.sql.Types.BIGINT));
		_columns.add(new MigrationColumn("STATE", "STATE", java.sql.Types.INTEGER));
	}
	
	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "SPACENODE";
	}

	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {
        Connection conn = null;
		PreparedStatement st = null;
		int batchSize = 0;
		// Statements are flushed every maxBatch rows. With maxBatch 100 and 250 OIDs, two batches
		// of 100 run inside the loop and the last 50 run after it; an empty OID list executes
		// nothing.
		int maxBatch = getMaxRowsInBatch();
		try {
			conn = ds.getConnection();
			st = conn.prepareStatement("DELETE FROM " + schema + ".SPACENODE WHERE OID = ?");
	        for (int i = 0; i < getSpaceOIDs().size(); i++)
	        {
				System.out.println("delete oob space: "+getSpaceOIDs().get(i));
				st.setString(1, getSpaceOIDs().get(i));
				st.addBatch();
				batchSize++;
				if (batchSize == maxBatch) {
					st.executeBatch();
					st.clearBatch();
					batchSize = 0;
				}
			}
			if (batchSize > 0) {
				st.executeBatch();
				st.clearBatch();
			}
		} catch (SQLException e) {
			// Any SQLException from connecting, preparing or executing is rethrown as
			// BSpaceSchemaUpgradeException carrying only its message text.
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		} finally {
			BSpaceSchemaUpgradeUtilities.closeConnection(conn);
			BSpaceSchemaUpgradeUtilities.closeStatement(st);
		}
		

    }
	
    /**
     * Starts at 0 and holds only what setRowCount last stored; this class never counts rows
     * itself.
     */
    private int rowCount = 0;
    
	@Override
    public int getRowCount() {
        return rowCount;
    }

	@Override
    public void setRowCount(int count) {
        rowCount = count;
    }

	@Override
    public boolean isTableWithBolbData() {
        // False because none of the seven columns is a BLOB.
        return false;
    }
	
	@Override
    public String getColumnNameInQuery() {
        return "OWNER_OID";
    }

	
}
