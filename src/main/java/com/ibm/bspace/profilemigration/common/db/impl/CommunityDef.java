/*
 * Describes the COMMUNITY_DEF table as a MigrationTable. The constructor fills a list of seven
 * typed columns, and the overrides return that list, the table name, OID from
 * getColumnNameInQuery, and a row count that only setRowCount changes. deleteData has an empty
 * body, so the delete step opens no connection and removes nothing here. isTableWithBolbData
 * reports false, and none of the columns is a BLOB or CLOB.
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
 * CommunityDef is used for modeling the data structure in COMMUNITY_DEF table
 */
public class CommunityDef extends MigrationTable {
	
	/**
	 * Filled once by the constructor. getColumns hands out this same list, so a caller that edits
	 * it changes the column set of this instance.
	 */
	protected List<MigrationColumn> _columns = null;
	
	public CommunityDef() {
		_columns = new ArrayList<MigrationColumn>();
		_columns.add(new MigrationColumn("OID", Types.VARCHAR));					//0, OID
		_columns.add(new MigrationColumn("OWNER_UID", Types.VARCHAR));			//1, OWNER_UID
		_columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));			//2, RESOURCE_OID
		_columns.add(new MigrationColumn("RESOURCE_TYPE", Types.VARCHAR));		//3, RESOURCE_TYPE
		_columns.add(new MigrationColumn("CREATED", Types.BIGINT));				//4, CREATED
		_columns.add(new MigrationColumn("MODIFIED", Types.BIGINT));				//5, MODIFIED
		_columns.add(new MigrationColumn("STATE", Types.INTEGER));				//6, STATE
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public String getTableName() {
		return "COMMUNITY_DEF";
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

	@Override
	public String getColumnNameInQuery() 
	{
		return "OID";
	}
}
