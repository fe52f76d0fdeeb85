/*
 * Describes the PREFERENCE table as a MigrationTable: ten columns with their JDBC types, the table
 * name, OID from getColumnNameInQuery, and a row count set only by setRowCount. deleteData has an
 * empty body, so no rows are removed from this table. isTableWithBolbData returns false, and the
 * columns are VARCHAR, INTEGER or BIGINT.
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
 * Preference is used for modeling the data structure in PREFERENCE table
 */
public class Preference extends MigrationTable {

	/**
	 * Created empty in the constructor and filled there in index order 0 to 9. getColumns returns
	 * this list itself, so changes made by a caller persist in the instance.
	 */
	protected List<MigrationColumn> _columns = null;

	public Preference() {
		_columns = new ArrayList<MigrationColumn>();
		//0
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		//1
		_columns.add(new MigrationColumn("UNIQUE_NAME", Types.VARCHAR));
		//2
		_columns.add(new MigrationColumn("PARENT_OID", Types.VARCHAR));
		//3
		_columns.add(new MigrationColumn("TYPE", Types.INTEGER));
		//4
		_columns.add(new MigrationColumn("WDGT_INST_ID", Types.VARCHAR));
		//5
		_columns.add(new MigrationColumn("ACCOUNT_ID", Types.VARCHAR));
		//6 
		_columns.add(new MigrationColumn("PAGE_ID", Types.VARCHAR));
		//7 CREATED
		_columns.add(new MigrationColumn("CREATED", Types.BIGINT));
		//8 MODIFIED
		_columns.add(new MigrationColumn("MODIFIED", Types.BIGINT));
		//9 STATE
		_columns.add(new MigrationColumn("STATE", Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "PREFERENCE";
	}
	
	@Override
	public String getColumnNameInQuery() {
		return "OID";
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
}
