/*
 * Describes the NAVNODE_LOD table as a MigrationTable; its five VARCHAR columns hold a LOCALE,
 * TITLE and DESCRIPTION per RESOURCE_OID and OWNER_OID. deleteData is empty, isTableWithBolbData
 * returns false and getColumnNameInQuery returns OWNER_OID. The row count changes only through
 * setRowCount.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * NavNodeLOD is used for modeling the data structure in NAVNODE_LOD table
 */
public class NavNodeLOD extends MigrationTable {
	
	protected List<MigrationColumn> _columns = null;
	
	public NavNodeLOD() {
		// The add order sets each column's index, as noted above each call; a column added in the
		// middle shifts all later indexes.
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("LOCALE", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("TITLE", Types.VARCHAR));
		//4
		_columns.add(new MigrationColumn("DESCRIPTION", Types.VARCHAR));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "NAVNODE_LOD";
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
