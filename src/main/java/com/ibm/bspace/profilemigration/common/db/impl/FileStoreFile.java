/*
 * Describes the FILESTORE_FILE table as a MigrationTable with three columns: OID, F_SIZE and the
 * BLOB column CONTENT. isTableWithBolbData returns true, matching that BLOB column, and deleteData
 * is empty. The row count is kept only through setRowCount, and getColumnNameInQuery returns OID.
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
 * FileStoreFile is used for modeling the data structure in FILESTORE_FILE table
 */
public class FileStoreFile extends MigrationTable {
	
	protected List<MigrationColumn> _columns = null;
	
	public FileStoreFile() {
		// Each column's position in this list follows its add order, as the numbered notes show;
		// inserting a column shifts the index of every one after it.
		_columns = new ArrayList<MigrationColumn>();
		//0, OID
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));
		//1, F_SIZE
		_columns.add(new MigrationColumn("F_SIZE", Types.INTEGER));
		//2, CONTENT
		_columns.add(new MigrationColumn("CONTENT", Types.BLOB));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "FILESTORE_FILE";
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
	public String getColumnNameInQuery() 
	{
		return "OID";
	}

	@Override
	public boolean isTableWithBolbData() {
		return true;
	}
}
