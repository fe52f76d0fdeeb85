/*
 * Describes the CATALOG_ENTRY table, the widest in this group, with fifteen typed columns,
 * CATALOG_OID as the query column and a row count that callers set and read. Its deleteData body
 * is empty, so calling it deletes nothing, and isTableWithBolbData reports false.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class CatalogEntry extends MigrationTable {

	public CatalogEntry() {
		_columns = new ArrayList<MigrationColumn>();
		// The order is OID and two link columns, then seven URL text columns, two INTEGER type
		// columns, and the CREATED, MODIFIED and STATE columns last; getColumns returns them in
		// exactly this sequence.
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("CATEGORY_OID", Types.VARCHAR));
		_columns.add(new MigrationColumn("DEFINITION_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("CONTENT_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("PREVIEW_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("PREVIEW_THUMBNAIL_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("HELP_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("ICON_URL", Types.VARCHAR));
		_columns.add(new MigrationColumn("HUB_ENTRY_URL", Types.VARCHAR));
		// DEF_URL_TYPE and ICON_URL_TYPE are INTEGER, unlike the VARCHAR URL columns they follow.
		_columns.add(new MigrationColumn("DEF_URL_TYPE", Types.INTEGER));
		_columns.add(new MigrationColumn("ICON_URL_TYPE", Types.INTEGER));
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
		return "CATALOG_ENTRY";
	}

	/**
	 * Entries are picked out by the catalog they belong to, not by their own OID.
	 */
	@Override
	public String getColumnNameInQuery() {
		return "CATALOG_OID";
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
