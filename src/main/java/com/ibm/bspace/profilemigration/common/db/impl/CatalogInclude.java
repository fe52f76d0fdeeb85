/*
 * Describes a three-column table named CATALOG_INC, with CATALOG_OID as the query column and a row
 * count that callers set. deleteData has an empty body, so no rows are removed through it, and
 * isTableWithBolbData returns false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class CatalogInclude extends MigrationTable {

	public CatalogInclude() {
		_columns = new ArrayList<MigrationColumn>();
		// All three columns are VARCHAR; getColumns returns them in this order.
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("INCLUDE_CAT", Types.VARCHAR));
	}

	protected List<MigrationColumn> _columns;

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		// The table name is a shortened form, not the class name.
		return "CATALOG_INC";
	}

	@Override
	public String getColumnNameInQuery() {
		return "CATALOG_OID";
	}

	/**
	 * Zero until setRowCount stores a value.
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
