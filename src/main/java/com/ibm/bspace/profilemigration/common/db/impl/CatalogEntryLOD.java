/*
 * Describes the CATALOG_ENTRY_LOD table with five text columns, RESOURCE_OID as the query column
 * and a row count that callers set. Its deleteData body is empty, so calling it deletes nothing,
 * and isTableWithBolbData returns false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class CatalogEntryLOD extends MigrationTable {

	public CatalogEntryLOD() {
		_columns = new ArrayList<MigrationColumn>();
		// Same first four columns as CatalogLOD and CatalogCategoryLOD, plus SHORT_DESCRIPTION;
		// every column is VARCHAR and stays in this order.
		_columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("LOCALE", Types.VARCHAR));
		_columns.add(new MigrationColumn("TITLE", Types.VARCHAR));
		_columns.add(new MigrationColumn("DESCRIPTION", Types.VARCHAR));
		_columns.add(new MigrationColumn("SHORT_DESCRIPTION", Types.VARCHAR));
	}

	protected List<MigrationColumn> _columns;

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "CATALOG_ENTRY_LOD";
	}

	@Override
	public String getColumnNameInQuery() {
		return "RESOURCE_OID";
	}

	/**
	 * Holds only what setRowCount last stored, zero at first.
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
