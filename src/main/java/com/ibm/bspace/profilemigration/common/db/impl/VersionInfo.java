/*
 * Describes the VERSION_INFO table to the migration framework. It has seven columns: an OID, four
 * INTEGER version parts, a BIGINT VERSION_TIME and a VARCHAR description. The overrides return
 * that list, the table name, OID as the query column, a stored row count and a false BLOB flag.
 * deleteData does nothing for this table.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class VersionInfo extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;
	
	public VersionInfo()
	{
		super();
		
		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("OID", java.sql.Types.VARCHAR));
		// Major, minor, release and dev numbers are kept as separate INTEGER columns rather than
		// one string, followed by VERSION_TIME as BIGINT.
		_columns.add(new MigrationColumn("VERSION_MAJOR", java.sql.Types.INTEGER));
		_columns.add(new MigrationColumn("VERSION_MINOR", java.sql.Types.INTEGER));
		_columns.add(new MigrationColumn("VERSION_RELEASE", java.sql.Types.INTEGER));
		_columns.add(new MigrationColumn("VERSION_DEV", java.sql.Types.INTEGER));
		_columns.add(new MigrationColumn("VERSION_TIME", java.sql.Types.BIGINT));
		_columns.add(new MigrationColumn("DESCRIPTION", java.sql.Types.VARCHAR));
	}
	
	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "VERSION_INFO";
	}
	
    /**
     * Starts at 0 and reflects only the last setRowCount call.
     */
    private int rowCount = 0;
    
	@Override
    public int getRowCount() {
        return rowCount;
    }

	@Override
    public void setRowCount(int count) {
        rowCount = count;
    }
	
	/**
	 * Empty body, so no VERSION_INFO rows are removed and no exception is raised.
	 */
	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {
    }
    
	/**
	 * OID, the table's first column, is the column reported for queries.
	 */
	@Override
    public String getColumnNameInQuery() {
        return "OID";
    }
	
	@Override
    public boolean isTableWithBolbData() {
        return false;
    }
	
}
