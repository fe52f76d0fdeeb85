package com.ibm.bspace.profilemigration.common.db;

/**
 * One column copied by a MigrationTable: its name in the source table, its name in the destination
 * table and its java.sql.Types type. The insert index is the column's placeholder position in the
 * insert statement, set by MigrationTable.createInsert.
 */
public class MigrationColumn
{
	private String sourceName;
	private String destinationName;
	private int type;
	private int insertIndex = -1;

	/**
	 * Same name in the source and the destination table.
	 */
	public MigrationColumn(String name, int type)
	{
		this(name, name, type);
	}

	public MigrationColumn(String sourceName, String destinationName, int type)
	{
		this.sourceName = sourceName;
		this.destinationName = destinationName;
		this.type = type;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the 1-based insert parameter index, or -1 until createInsert has listed the column
	 */
	public int getInsertIndex() {
		return insertIndex;
	}

	public void setInsertIndex(int insertIndex) {
		this.insertIndex = insertIndex;
	}
}
