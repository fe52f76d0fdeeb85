/*
 * Describes the CATALOG_CATEGORY table with six typed columns, CATALOG_OID as the query column and
 * a caller-set row count. deleteData does nothing here, so no category rows are removed by it, and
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

public class CatalogCategory extends MigrationTable {

	public CatalogCategory() {
		_columns = new ArrayList<MigrationColumn>();
		// getColumns returns these entries in this order, with the text columns first and the
		// numeric CREATED, MODIFIED and STATE columns last.
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("NAME", Types.VARCHAR));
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
		return "CATALOG_CATEGORY";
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
