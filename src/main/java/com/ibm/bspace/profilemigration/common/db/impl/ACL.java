/*
 * Describes the ACL table to the migration code: seven columns with their JDBC types, the table
 * name, the column used when querying it, and a row count that callers store and read back.
 * deleteData has an empty body here, so calling it removes no ACL rows, and isTableWithBolbData
 * always reports false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class ACL extends MigrationTable {

	public ACL() {
		_columns = new ArrayList<MigrationColumn>();
		// The order of these adds is the order callers get back from getColumns, and each entry
		// pairs a column name with a java.sql.Types code.
		_columns.add(new MigrationColumn("COMMUNITY_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("PARTICIPANT_UID", Types.VARCHAR));
		_columns.add(new MigrationColumn("PARTICIPANT_TYPE", Types.INTEGER));
		_columns.add(new MigrationColumn("PERMISSIONS", Types.VARCHAR));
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
		return "ACL";
	}

	@Override
	public String getColumnNameInQuery() {
		// Rows of this table are picked out by COMMUNITY_OID rather than by an OID column of its
		// own.
		return "COMMUNITY_OID";
	}

	/**
	 * Starts at zero and changes only through setRowCount; nothing in this class counts rows
	 * itself.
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
