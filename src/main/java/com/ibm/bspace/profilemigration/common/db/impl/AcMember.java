/*
 * Describes the AC_MEMBER table to the migration code with three typed columns, ROLE_OID as the
 * query column and a row count that callers set. Its deleteData body is empty, so calling it
 * deletes nothing, and isTableWithBolbData returns false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class AcMember extends MigrationTable {

	public AcMember() {
		_columns = new ArrayList<MigrationColumn>();
		// The list order here is the column order getColumns hands back; two text columns are
		// followed by one integer column.
		_columns.add(new MigrationColumn("ROLE_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("MEMBER_UID", Types.VARCHAR));
		_columns.add(new MigrationColumn("MEMBER_TYPE", Types.INTEGER));
	}

	protected List<MigrationColumn> _columns;

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "AC_MEMBER";
	}

	@Override
	public String getColumnNameInQuery() {
		return "ROLE_OID";
	}

	/**
	 * Holds only what setRowCount last stored, zero before any call.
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

}
