/*
 * Describes the PREFERENCE_VALUE table as a MigrationTable with nine columns, including VALUE as
 * VARCHAR and LARGE_VALUE as CLOB. isTableWithBolbData returns true for this table, deleteData is
 * empty and getColumnNameInQuery returns OID. The row count is held per instance and changes only
 * through setRowCount.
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
 * PreferenceValue is used for modeling the data structure in PREFERENCE_VALUE table
 */
public class PreferenceValue extends MigrationTable {

	protected List<MigrationColumn> _columns = null;

	public PreferenceValue() {
		// LARGE_VALUE, at index 7, is the only column built with the three-argument
		// MigrationColumn constructor, which passes its name twice; all others give a name and a
		// type.
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("PREF_OID", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("NAME", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("READ_ONLY", Types.INTEGER));
		//4
		_columns.add(new MigrationColumn("IS_LARGE", Types.INTEGER));
		//5
		_columns.add(new MigrationColumn("HAS_LIST", Types.INTEGER));
		//6
		_columns.add(new MigrationColumn("VALUE", Types.VARCHAR));
		//7
		_columns.add(new MigrationColumn("LARGE_VALUE", "LARGE_VALUE", Types.CLOB));
		//8 STATE
		_columns.add(new MigrationColumn("STATE", Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "PREFERENCE_VALUE";
	}
	
	@Override
	public String getColumnNameInQuery() {
		return "OID";
	}
	
	/**
	 * Starts at 0 for each new instance; nothing in this class changes it other than setRowCount.
	 */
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
		return true;
	}
}
