package com.ibm.bspace.profilemigration.common.db;

import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.bspace.profilemigration.common.db.exceptions.BSpaceSchemaUpgradeException;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Base for one table copied during profile migration. Subclasses supply the columns, the table
 * name, the expected row count and the column used to split large reads.
 */
public abstract class MigrationTable
{
	//logging
	private static final String	 SRC_CLASS = MigrationTable.class.getName();	
	private static final Logger	 logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.admin.BSpacePIIMessages");

	public static final String WELCOME_SPACE = "welcomeSpace";

	public static final String SYSTEM = "system";

	//limiting query in chunks that go against the source database
	private int maxRows = 10000;
	/**
	 * Largest number of values bound into one IN list when a large table is read in chunks.
	 */
	private int maxUsers = 100;
	/**
	 * Rows per executeBatch for tables without blob data.
	 */
	private int maxRowsInBatch = 500;
	
	private int twentyPercent = 20;
	private int fourtyPercent = 40;
	private int sixtyPercent = 60;
	private int eightyPercent = 80;
	
	//List of user/spaceOIDs to be used when creating a prepared statement
	//where = column in (?) (? = individual user/spaceOID in the list
	private ArrayList<String> searchValues = new ArrayList<String>();

	//List of spaceOIDs
	private ArrayList<String> spaceOIDs = new ArrayList<String>();

	//id of a default theme
	private String defaultThemeId = ""; 

	public abstract List<MigrationColumn> getColumns ();
	/**
	 * Column whose distinct values split a large table into chunks. It is also read back by name
	 * from the distinct query.
	 */
	public abstract String getColumnNameInQuery ();
	public abstract String getTableName ();
	
	/**
	 * Tells whether this table holds blob data.  Rows of such tables are inserted one at a time
	 * instead of in batches.
	 * 
	 * @return Boolean - true if this table contains blob data
	 */
	public abstract boolean isTableWithBolbData ();
	
	/**
	 * Create a select statement based off the columns for this table
	 * @param schema
	 * @return
	 */
	public String createSelect(String schema)
	{
		if (schema == null || schema.length() == 0)
			throw new IllegalArgumentException();

		//these should read like sql
		final String SELECT = "SELECT ";
		final String FROM = " FROM ";
		final String DOT = ".";
		boolean firstTime = true;
		StringBuffer buffer = new StringBuffer (SELECT);
		// Only columns with a source name are selected. For example, A and B in schema S and table
		// T give "SELECT A, B FROM S.T".
		for (MigrationColumn column : getColumns())
		{
			String fromColumn = column.getSourceName();

			if (fromColumn != null && fromColumn.length() > 0)
			{
				if (firstTime)
					firstTime = false;
				else
					buffer.append(", ");

				buffer.append(fromColumn);
			}
			
		}
		buffer.append(FROM + schema + DOT + getTableName());

		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "createSelect", buffer.toString());		

		return buffer.toString();
	}

	/**
	 * Create a select statement based off the columns for this table
	 * @param schema
	 * @param where - name of the where column to use.
	 * @param inSize
	 * @return
	 */
	public String createSelect(String schema, String where, int inSize)
	{
		if (schema == null || schema.length() == 0)
			throw new IllegalArgumentException();

		//these should read like sql
		final String WHERE = " WHERE ";
		final String IN = " IN (";
		final String COMMA = ", ";
		final String PREPARED_STATEMENT_PARAM = "?";
		
		//generate the base of the select statement
		StringBuffer buffer = new StringBuffer (createSelect(schema));
		
		//also append where
		buffer.append(WHERE + where);

		//append 'in' values if there are more than 1 or an equals if its only one.
		if (inSize != 1)
		{
			boolean firstTime = true;
			// A size of 3 gives "WHERE col IN (?, ?, ?)", while a size of 1 takes the else branch
			// and gives "= ?". The placeholder count must match the number of values later bound
			// by setValues.
			buffer.append(IN);
			for (int i = 0; i < inSize; i++)
			{
				if (firstTime)
					firstTime = false;
				else
					buffer.append(COMMA);
				
				buffer.append(PREPARED_STATEMENT_PARAM);
			}
			buffer.append(")");
		}
		else
		{
			buffer.append(" = " + PREPARED_STATEMENT_PARAM);
		}

		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "createSelect", buffer.toString());		

		return buffer.toString();
	}
	
	/**
	 * Sets the named values in the prepared statement.
	 * 
	 * @param preparedStatement
	 * @param values
	 */
	public void setValues(PreparedStatement preparedStatement, ArrayList<String> values)
		throws SQLException
	{
		// JDBC parameters are 1-based, so list entry i binds placeholder i + 1. The list must hold
		// exactly as many values as the statement has placeholders.
		for (int i = 0; i < values.size(); i++)
			preparedStatement.setObject(i + 1, values.get(i));
	}


	/**
	 * Create a prepared statement to perform the insert for the set of columns
	 * @param schema - schema that qualifies the target table name.
	 * @return
	 */
	public String createInsert(String schema)
	{

		if (schema == null || schema.length() == 0)
			throw new IllegalArgumentException();
		
		
		//these should read like sql
		final String INSERT_INTO = "INSERT INTO ";
		final String VALUES = ") VALUES (";
		final String COMMA = ", ";
		final String DOT = ".";
		final String PREPARED_STATEMENT_PARAM = "?";
		final String L_PAREN = " (";
		
		//keeps track of whether or not we need to output a command to separate values 
		boolean firstTime = true;
		
		//needed to remember how many valid columns we had.
		int validColumnCount = 0;
		
		//begin construction of the sql statement
		StringBuffer buffer = new StringBuffer (INSERT_INTO);
		
		buffer.append(schema + DOT + getTableName());

		buffer.append(L_PAREN);
		
		//insert all of the mapped columns names for the target table
		for (MigrationColumn column : getColumns())
		{
			String fromColumn = column.getSourceName();
			if (fromColumn != null && fromColumn.length() > 0)
			{
				String toColumn = column.getDestinationName();
				if (toColumn != null && toColumn.length() > 0)
				{
					if (firstTime)
						firstTime = false;
					else
						buffer.append(COMMA);
					
					buffer.append(toColumn);
					validColumnCount++;
					// The column's 1-based position among the listed target columns becomes its
					// insert parameter index. assignParameters reads this index back, so the
					// insert must be built before any row is assigned. Only columns with both a
					// source and a destination name are counted.
					column.setInsertIndex(validColumnCount);
				}
			}
		}

		// With mapped columns A, B and C this yields "INSERT INTO S.T (A, B, C) VALUES (?, ?, ?)".
		buffer.append(VALUES);
		
		//insert a ? for the place holder that a prepared statement needs.
		for (int i = 0; i < validColumnCount; i++)
		{
			buffer.append(PREPARED_STATEMENT_PARAM);
			
			//if we're not at the end of the list, append a comma
			if ((i+1) < validColumnCount)
				buffer.append(COMMA);
		}

		//complete the command we're building
		buffer.append(")");
		
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "createInsert", buffer.toString());

		return buffer.toString();
	}

	/**
	 * Assigns parameters to the prepared statement given the current record of a result set.  The results
	 * mapped as defined in the getColumns method.
	 * 
	 * @param toPs
	 * @param fromResultSet
	 * @param customValues
	 * @throws SQLException
	 */
	public void assignParameters(CallableStatement toPs, ResultSet fromResultSet, HashMap<String, String> customValues)
		throws SQLException
	{
		try
		{
		/*We are assigning parameters using both of these naming conventions.  It's confusing, but the ResultSet is from a
		 * different set of tables than the prepared statement and thus different names are required to identify insert
		 * columns.
		 */
		for (MigrationColumn column : getColumns())
		{
			String fromColumnName = column.getSourceName();
			int fromRsIndex = -1;

			//find this column in the result set we read; columns without a source name are skipped.
			try
			{
				// A column with a null source name keeps index -1 and is skipped. A name missing
				// from the result set raises an SQLException naming the table and column.
				if (fromColumnName != null)
					fromRsIndex = fromResultSet.findColumn(fromColumnName);				
			}
			catch (SQLException e)
			{
				throw new SQLException("A column was returned in the ResultSet which does not match our known column data. " +
						"Table = " + getTableName() + ", Column = " + fromColumnName + ", exception = " + e.getMessage());
			}
			
			if (fromRsIndex > -1)
			{
			
				int fromType = column.getType();
				
				int toIndex = column.getInsertIndex();
				
				// A negative index means createInsert never listed this column, so no placeholder
				// exists for it.
				if (toIndex < 0)
					throw new SQLException("We're processing a column that was not used in creating the insert statement. " +
												"Table = " + getTableName() + ", Column = " + fromColumnName);
	
				//set the value into the prepared statement - we must check for all of the different types or this will fail at runtime
				if (Types.VARCHAR == fromType || Types.NVARCHAR == fromType)
				{
					toPs.setString(toIndex, fromResultSet.getString(fromRsIndex));
				}
				else if (Types.BIGINT == fromType)
				{
					toPs.setLong(toIndex, fromResultSet.getLong(fromRsIndex));
				}
				else if (Types.INTEGER == fromType)
				{
					toPs.setLong(toIndex, fromResultSet.getInt(fromRsIndex));
				}
				else if (Types.BLOB == fromType)
				{
					Blob blob = fromResultSet.getBlob(fromRsIndex);
					// A null LOB is bound as a typed null rather than through the stream path.
					if (null == blob)
					{
						//null blobs are set with the blob data type.
						toPs.setBlob(toIndex, (Blob)null);
					}
					else if (requiresSeperateBlobUpdate(blob))
					{
						//oracle blobs are passed on as a binary stream.
						toPs.setBinaryStream(toIndex, blob.getBinaryStream());
					}
					else
					{
						toPs.setBlob(toIndex, blob);
					}
				}
				else if (Types.CLOB == fromType)
				{
					Clob clob = fromResultSet.getClob(fromRsIndex);
					if (null == clob)
					{
						toPs.setClob(toIndex, (Clob)null);
					}
					else if (requiresSeperateClobUpdate(clob))
					{
						toPs.setAsciiStream(toIndex, clob.getAsciiStream());
					}
					else 
					{
						toPs.setClob(toIndex, clob);
					}
				}
				else
				{
					// Only VARCHAR, NVARCHAR, BIGINT, INTEGER, BLOB and CLOB are mapped. Any other
					// column type stops the copy of this table.
					throw new SQLException("Unhandled type, table = " + getTableName() + ", column = " + fromColumnName + ", type =" + fromType);
				}
			}
		}//end for
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	//Oracle LOBs are copied as streams rather than set directly.
	protected boolean requiresSeperateBlobUpdate(Blob blob) {
		// Comparing the class name needs no Oracle driver class at compile time. When this returns
		// true, the LOB is passed on as a stream instead of being set directly.
		if ("oracle.sql.BLOB".equals(blob.getClass().getName()))
			return true;
		else
			return false;
	}

	protected boolean requiresSeperateClobUpdate(Clob clob) {
		if ("oracle.sql.CLOB".equals(clob.getClass().getName()))
			return true;
		else
			return false;
	}

	/**
	 * Creates a statement that will delete all known data from this table in the given schema
	 * @param schema
	 * @return
	 */
	public String createDelete(String schema)
	{
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append(schema);
		sb.append(".");
		sb.append(getTableName());
		return sb.toString();
	}
	
	
	/**
	 * This method is simply a convenience method to create the callable statement from a connection.
	 * 
	 * @param conn
	 * @param schema
	 * @return
	 */
	protected CallableStatement createInsertStatement (Connection conn, String schema) throws SQLException
	{
		String insertSql = createInsert (schema);
		
		conn.isClosed();
		
		return conn.prepareCall(insertSql);
	}

	/**
	 * Copies the data from the given table to the target table.  This method may need to be
	 * overriden by tables in which the query needs to be properly filtered.
	 * 
	 * @param sourceDBURL - database URL
	 * @param user - database user
	 * @param password - database password
	 * @param schema - schema of the source table
	 * @param customValues - custom key-value pairs passed on when assigning the insert parameters
	 * @return number of copied rows
	 * @throws BSpaceSchemaUpgradeException
	 */
	public int copy (String sourceDBURL, String user, String password, String schema, HashMap<String, String> customValues) throws BSpaceSchemaUpgradeException
	{
		int recordCount = 0;

		// Inserts always target tables qualified by this fixed schema, not the source schema
		// passed in.
		String destSchema = "BSPMGTMP";
		Connection sourcecon = null;
		Connection destcon = null;

		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		CallableStatement cs = null;

		int fetchSize = 1000;
		int maxRows = getMaxRows();
		int maxUsers = getMaxUsers();
		
		// The marks use integer division on the expected row count. For example, 12345 rows give
		// 2469, 4938, 7407 and 9876.
		twentyPercent = getRowCount()*20/100;
		fourtyPercent = getRowCount()*40/100;
		sixtyPercent = getRowCount()*60/100;
		eightyPercent = getRowCount()*80/100;


		try {
			sourcecon = BSpaceSchemaUpgradeUtilities.getConnection(sourceDBURL, user, password);
			destcon = BSpaceSchemaUpgradeUtilities.getConnection(sourceDBURL, user, password);

			cs = createInsertStatement (destcon, destSchema);
			
			// A table larger than maxRows is not read in one query. The distinct values of
			// getColumnNameInQuery are collected first, and the rows are then fetched one group of
			// values at a time.
			if (getRowCount() > maxRows)
			{
				String columnForWhere = getColumnNameInQuery();
				
				getSearchValues().clear();
				
				String query = " SELECT distinct " + columnForWhere + " from " + schema + "." + getTableName();
				stmt = sourcecon.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				// Forward-only, read-only cursors fetch 1000 rows per round trip, so a whole table
				// is not held in memory.
				stmt.setFetchSize(fetchSize);
				rs = stmt.executeQuery(query);
				while (rs.next())
				{
					getSearchValues().add (rs.getString(columnForWhere));
				}

				//query the source in chunks of at most maxUsers values
				int rowSize = maxUsers;
				// Fewer values than maxUsers shrink the chunk so one statement covers them all.
				// For example, 30 values with maxUsers 100 give rowSize 30 and no remainder.
				if (rowSize > getSearchValues().size())
					rowSize = getSearchValues().size();
				
				//build statement using max number of rows until we get to the point of running max rows
				ps = sourcecon.prepareStatement(createSelect(schema, columnForWhere, rowSize), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ps.setFetchSize(fetchSize);
				
				int currentRowSize = 0;
				ArrayList<String> values = new ArrayList<String>();
				for (int i = 0; i < getSearchValues().size(); i++)
				{
					values.add(getSearchValues().get(i));
					
					currentRowSize++;
					
					if (currentRowSize == rowSize)
					{
						setValues(ps, values);

						rs = ps.executeQuery();
						recordCount += copy(destcon, rs, cs, destSchema, customValues, recordCount);

						ps.clearParameters();
						currentRowSize = 0;
						values.clear();
					}

				}
				
				//we may not have had an even increment, but we need to make sure we process the remaining 
				if (currentRowSize > 0)
				{
					// The last partial chunk needs a statement with exactly that many
					// placeholders. For example, 250 values with maxUsers 100 run two full chunks
					// of 100, then this one with 50.
					ps.close();
					ps = sourcecon.prepareStatement(createSelect(schema, columnForWhere, currentRowSize), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					
					setValues(ps, values);

					rs = ps.executeQuery();
					recordCount += copy(destcon, rs, cs, destSchema, customValues, recordCount);
				}
			}
			else
			{
					String selectStatement = createSelect(schema);
					
					stmt = sourcecon.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					stmt.setFetchSize(fetchSize);
					rs = stmt.executeQuery(selectStatement);
					recordCount += copy(destcon, rs, cs, destSchema, customValues, recordCount);
			}
		}
		catch (SQLException e)
		{
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException (e);
		}
		finally
		{
			BSpaceSchemaUpgradeUtilities.closeConnection(sourcecon);
			BSpaceSchemaUpgradeUtilities.closeConnection(destcon);
			BSpaceSchemaUpgradeUtilities.closeResultSet(rs);
			BSpaceSchemaUpgradeUtilities.closeStatement(stmt);
			BSpaceSchemaUpgradeUtilities.closeStatement(ps);
			BSpaceSchemaUpgradeUtilities.closeStatement(cs);
		}
		return recordCount;
	}
	
	/**
	 * Copies every row of the result set through the insert statement, in batches unless the
	 * table holds blob data.
	 * 
	 * @param destcon
	 * @param rs
	 * @param cs
	 * @param destSchema
	 * @param customValues
	 * @param recordCount - number of rows already copied, used for progress
	 * @return number of rows copied by this call
	 * @throws Exception
	 */
	public int copy(Connection destcon, ResultSet rs, CallableStatement cs, String destSchema, HashMap<String, String> customValues, int recordCount)
		throws Exception
	{
		int count = 0;
		int maxBatchSize = getMaxRowsInBatch();
		int currentBatchCount = 0;
		
		try
		{
			while (rs.next())
			{
				assignParameters(cs, rs, customValues);
				
				// Blob tables run one insert per row. Other tables collect rows into batches of
				// maxRowsInBatch, so 1234 rows with 500 per batch execute as 500, 500, and a
				// trailing 234 flushed after the loop.
				if (isTableWithBolbData())
				{
					cs.execute();
				}
				else
				{
					cs.addBatch();
					if (++currentBatchCount == maxBatchSize)
					{
						cs.executeBatch();
						cs.clearBatch();
						currentBatchCount = 0;
					}
				}
				count++;
				// This is a local copy of the caller's running total and only feeds showProgress.
				// The method returns just the rows copied by this call.
				recordCount++;
				
				showProgress(recordCount);
			}

			//the last row
			if (currentBatchCount > 0)
			{
				cs.executeBatch();
				cs.clearBatch();
			}
		}
		catch (SQLException e)
		{	
			e.printStackTrace();
			throw new BSpaceSchemaUpgradeException(e.getMessage());
		}
		catch (Exception e)
		{	
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return count;
	}
	
	//checks whether the copy reached a 20/40/60/80 percent mark; no report is produced.
	public void showProgress(int count)
	{
		boolean shouldLoad  = false;
		// Tables under 1000 rows never reach a mark. Because the count rises by one per row, each
		// mark can match only once per call.
		if(getRowCount() < 1000) {
			shouldLoad  = false;
		}
		else if (count == twentyPercent) {
			shouldLoad  = true;
		}
		else if (count == fourtyPercent) {
			shouldLoad  = true;
		}
		else if (count == sixtyPercent) {
			shouldLoad  = true;
		}
		else if (count == eightyPercent) {
			shouldLoad  = true;
		}
	}
	
	public abstract void deleteData (DataSource ds, String schema) throws Exception;
	
	public abstract int getRowCount ();
	
	public abstract void setRowCount (int rowCount);

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
	
	public int getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}
	
	public ArrayList<String> getSearchValues() {
		return searchValues;
	}

	public void setSearchValues(ArrayList<String> searchValues) {
		this.searchValues = searchValues;
	}

	public ArrayList<String> getSpaceOIDs() {
		return spaceOIDs;
	}

	public void setSpaceOIDs(ArrayList<String> spaceOIDs) {
		this.spaceOIDs = spaceOIDs;
	}

	public int getMaxRowsInBatch() {
		return maxRowsInBatch;
	}

	public void setMaxRowsInBatch(int maxRowsInBatch) {
		this.maxRowsInBatch = maxRowsInBatch;
	}

	public String getDefaultThemeId() {
		return defaultThemeId;
	}

	public void setDefaultThemeId(String defaultThemeId) {
		this.defaultThemeId = defaultThemeId;
	}

	public int getTwentyPercent() {
		return twentyPercent;
	}

	public void setTwentyPercent(int twentyPercent) {
		this.twentyPercent = twentyPercent;
	}

	public int getFourtyPercent() {
		return fourtyPercent;
	}

	public void setFourtyPercent(int fourtyPercent) {
		this.fourtyPercent = fourtyPercent;
	}

	public int getSixtyPercent() {
		return sixtyPercent;
	}

	public void setSixtyPercent(int sixtyPercent) {
		this.sixtyPercent = sixtyPercent;
	}

	public int getEightyPercent() {
		return eightyPercent;
	}

	public void setEightyPercent(int eightyPercent) {
		this.eightyPercent = eightyPercent;
	}
	
}
