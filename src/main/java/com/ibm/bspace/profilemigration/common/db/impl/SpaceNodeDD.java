/*
 * Describes the SPACENODE_DD table to the migration framework. The constructor builds four VARCHAR
 * columns in a fixed order, and the overrides report that list, the table name, OWNER_OID as the
 * query column and no BLOB data.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class SpaceNodeDD extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;
	
	public SpaceNodeDD()
	{
		super();
		
		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("RESOURCE_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("OWNER_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("NAME", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("VALUE", java.sql.Types.VARCHAR));
	}
	
	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "SPACENODE_DD";
	}
	
    /**
     * Starts at 0 and holds only what setRowCount last stored; nothing here counts rows.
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
	
	/**
	 * Left empty, so a delete request for this table removes no rows and cannot throw.
	 */
	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {
    }

	@Override
    public boolean isTableWithBolbData() {
        return false;
    }
	
	@Override
    public String getColumnNameInQuery() {
        return "OWNER_OID";
    }

}
