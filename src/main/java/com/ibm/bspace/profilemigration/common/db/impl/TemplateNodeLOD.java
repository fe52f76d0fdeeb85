/*
 * Describes the TEMPLATENODE_LOD table to the migration framework. The constructor builds four
 * VARCHAR columns keyed by RESOURCE_OID, and the overrides report that list, the table name, the
 * query column and no BLOB data.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class TemplateNodeLOD extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;
	
	public TemplateNodeLOD()
	{
		super();
		
		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("RESOURCE_OID", java.sql.Types.VARCHAR));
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
		return "TEMPLATENODE_LOD";
	}
	
    /**
     * Holds only the value last given to setRowCount, 0 until then.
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
	 * Empty, so deleting data for this table removes nothing.
	 */
	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {
    }
    
	/**
	 * RESOURCE_OID is used because, unlike SPACENODE_LOD, this table has no OWNER_OID column.
	 */
	@Override
    public String getColumnNameInQuery() {
        return "RESOURCE_OID";
    }
	
	@Override
    public boolean isTableWithBolbData() {
        return false;
    }
}
