/*
 * Describes the SPACENODE_LOD table to the migration framework. The constructor builds five
 * VARCHAR columns, and the overrides return that list, the table name, OWNER_OID as the query
 * column and a false BLOB flag.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class SpaceNodeLOD extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;
	
	public SpaceNodeLOD()
	{
		super();
		
		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("RESOURCE_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("OWNER_OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("LOCALE", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("TITLE", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("DESCRIPTION", java.sql.Types.VARCHAR));
	}
	
	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "SPACENODE_LOD";
	}
	
    /**
     * Starts at 0 and changes only through setRowCount; the class itself never queries the table
     * for a count.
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
	 * Empty body, so deleting data for this table does nothing and never throws.
	 */
	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {
    }

	/**
	 * False, since every one of the five columns is VARCHAR.
	 */
	@Override
    public boolean isTableWithBolbData() {
        return false;
    }
	
	@Override
    public String getColumnNameInQuery() {
        return "OWNER_OID";
    }

}
