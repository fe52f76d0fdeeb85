/*
 * Describes the AC_ROLE table with seven typed columns, AC_RESOURCE_OID as the query column and a
 * caller-set row count. deleteData has an empty body, so no rows are removed through it, and
 * isTableWithBolbData reports false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class AcRole extends MigrationTable {

	public AcRole() {
		_columns = new ArrayList<MigrationColumn>();
		_columns.add(new MigrationColumn("AC_RESOURCE_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("ROLE_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("ROLE_NAME", Types.VARCHAR));
		_columns.add(new MigrationColumn("ROLE_TYPE", Types.VARCHAR));
		// These last three columns use the three-argument MigrationColumn constructor with the
		// name given twice; the first four use the two-argument form.
		_columns.add(new MigrationColumn("CREATED", "CREATED", Types.BIGINT));
		_columns.add(new MigrationColumn("MODIFIED", "MODIFIED",Types.BIGINT));
		_columns.add(new MigrationColumn("STATE", "STATE",Types.INTEGER));
	}

	protected List<MigrationColumn> _columns;

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "AC_ROLE";
	}

	/**
	 * Zero until setRowCount stores a value; this class never counts rows itself.
	 */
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
	public void deleteData(DataSource dataSource, String Schema) throws BSpaceSchemaUpgradeException {

	}

	@Override
	public boolean isTableWithBolbData() {
		return false;
	}
	/**
	 * Rows are selected through AC_RESOURCE_OID, the first column in the list above.
	 */
	@Override
	public String getColumnNameInQuery() {
		return "AC_RESOURCE_OID";
	}
}
