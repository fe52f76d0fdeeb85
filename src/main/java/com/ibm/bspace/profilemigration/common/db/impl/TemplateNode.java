/*
 * Describes the TEMPLATENODE table to the migration framework: eight columns, including the binary
 * CONTENT column. The overrides return that column list, the table name and OID as the query
 * column. This is the only table among these classes whose BLOB flag is true.
 */
package com.ibm.bspace.profilemigration.common.db.impl;

import com.ibm.bspace.profilemigration.common.db.MigrationColumn;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class TemplateNode extends MigrationTable
{

	protected List<MigrationColumn> _columns  = null;

	public TemplateNode()
	{
		super();

		_columns = new ArrayList<MigrationColumn>();
		// Inialize the columns
		_columns.add(new MigrationColumn("OID", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("OWNER_OID", java.sql.Types.VARCHAR));
		// CONTENT is the only BLOB column here, which is why isTableWithBolbData returns true.
		_columns.add(new MigrationColumn("CONTENT", java.sql.Types.BLOB));
		_columns.add(new MigrationColumn("BYTE_COUNT", java.sql.Types.INTEGER));
		_columns.add(new MigrationColumn("TEMPLATE_TYPE", java.sql.Types.VARCHAR));
		_columns.add(new MigrationColumn("CREATED", java.sql.Types.BIGINT));
		_columns.add(new MigrationColumn("MODIFIED", java.sql.Types.BIGINT));
		_columns.add(new MigrationColumn("STATE", java.sql.Types.INTEGER));
	}

	@Override
	public List<MigrationColumn> getColumns() {
		return _columns;
	}

	@Override
	public String getTableName() {
		return "TEMPLATENODE";
	}

	/**
	 * Intentionally does nothing, so no TEMPLATENODE rows are removed by a delete request.
	 */
	@Override
    public void deleteData(DataSource ds, String schema) throws BSpaceSchemaUpgradeException {

    }

    /**
     * Starts at 0 and is only what setRowCount last stored; the class never counts rows itself.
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
	 * OID is returned here, whereas the space tables return OWNER_OID.
	 */
	@Override
    public String getColumnNameInQuery() {
        return "OID";
    }
	
	@Override
    public boolean isTableWithBolbData() {
        return true;
    }
}
