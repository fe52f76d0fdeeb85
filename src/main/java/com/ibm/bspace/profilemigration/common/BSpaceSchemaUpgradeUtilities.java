/*
 * Copies Business Space tables from a source schema by driving a fixed list of MigrationTable
 * objects. moveData fills the static table list, counts each table's rows over one JDBC connection
 * and stores the counts on the table objects. It then gives every table the same batch, row and
 * user limits plus one shared column map, and calls copy with the raw connection details. The
 * static list is the shared state: registerTablesForCopy rebuilds it, and initTables and the copy
 * loop walk the same objects in registration order. The remaining helpers move large-object
 * columns between result sets, statements and files, open connections through DriverManager and
 * close JDBC resources while ignoring close errors.
 */
package com.ibm.bspace.profilemigration.common;

import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.bspace.profilemigration.common.db.MigrationTable;
import com.ibm.bspace.profilemigration.common.db.impl.ACL;
import com.ibm.bspace.profilemigration.common.db.impl.AcMember;
import com.ibm.bspace.profilemigration.common.db.impl.AcResource;
import com.ibm.bspace.profilemigration.common.db.impl.AcRole;
import com.ibm.bspace.profilemigration.common.db.impl.Catalog;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogCategory;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogCategoryInclude;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogCategoryLOD;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogEntry;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogEntryDD;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogEntryLOD;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogInclude;
import com.ibm.bspace.profilemigration.common.db.impl.CatalogLOD;
import com.ibm.bspace.profilemigration.common.db.impl.CommunityDef;
import com.ibm.bspace.profilemigration.common.db.impl.FileStoreFile;
import com.ibm.bspace.profilemigration.common.db.impl.FileStorePath;
import com.ibm.bspace.profilemigration.common.db.impl.NavNode;
import com.ibm.bspace.profilemigration.common.db.impl.NavNodeDD;
import com.ibm.bspace.profilemigration.common.db.impl.NavNodeLOD;
import com.ibm.bspace.profilemigration.common.db.impl.NavTree;
import com.ibm.bspace.profilemigration.common.db.impl.Preference;
import com.ibm.bspace.profilemigration.common.db.impl.PreferenceValue;
import com.ibm.bspace.profilemigration.common.db.impl.SpaceNode;
import com.ibm.bspace.profilemigration.common.db.impl.SpaceNodeDD;
import com.ibm.bspace.profilemigration.common.db.impl.SpaceNodeLOD;
import com.ibm.bspace.profilemigration.common.db.impl.TemplateNode;
import com.ibm.bspace.profilemigration.common.db.impl.TemplateNodeLOD;
import com.ibm.bspace.profilemigration.common.db.impl.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSpaceSchemaUpgradeUtilities {
	
	/** Source class for logging */ 
	private static final String SRC_CLASS = BSpaceSchemaUpgradeUtilities.class.getName();
	
		private static final Logger logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.admin.BSpacePIIMessages");
	/**
	 * These three limits are handed to every registered table by moveData just before that table's
	 * copy runs.
	 */
	protected static final int maxRowsInBatch = 100; 
	protected static final int maxRows = 10000;
	protected static final int maxUsers = 100;
	protected static final String targetSchemaName = "BSPMGTMP";
	
	/**
	 * Shared by all callers of this class; registerTablesForCopy clears and refills whatever list
	 * is held here, and moveData and initTables iterate it in insertion order.
	 */
	private static List<MigrationTable> tables = new ArrayList<MigrationTable>();
	private static final String[] tableNames = new String[]{
		"VERSION_INFO",
		"CATALOG", "CATALOG_LOD", 
		"CATALOG_ENTRY", "CATALOG_ENTRY_LOD", "CATALOG_ENTRY_DD",
		"CATALOG_CATEGORY", "CATALOG_CATEGORY_LOD", "CATALOG_CATEGORY_INC", "CATALOG_INC",
		"PREFERENCE", "PREFERENCE_VALUE",
		"NAVNODE", "NAVNODE_LOD", "NAVNODE_DD", "NAV_TREE",
		"COMMUNITY_DEF",
		"ACL",
		"SPACENODE", "SPACENODE_LOD", "SPACENODE_DD",
		"TEMPLATENODE", "TEMPLATENODE_LOD",
		"AC_RESOURCE", "AC_ROLE", "AC_MEMBER",
		"FILESTORE_PATH", "FILESTORE_FILE"
	};
	/**
	 * @param url
	 * @param user
	 * @param password
	 * @param schemaName
	 * @throws Exception
	 */
	public static void moveData(String url, String user, String password, String schemaName) throws Exception {
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "moveData", "Business Space migration -- start moving data");
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "moveData", "register tables for copy ...");
		// 0. register tables
		registerTablesForCopy();
		
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "moveData", "initialize tables ...");
		// 1. get number of rows in each table
		initTables(BSpaceSchemaUpgradeUtilities.getConnection(url, user, password), schemaName);
		
		// 2. move data for each table
		HashMap columnMap = new HashMap();
		// A single columnMap instance goes to every table's copy, so anything one table stores in
		// it is visible to the tables copied after it.
		for (MigrationTable table : getTables()) {
			table.setMaxRows(BSpaceSchemaUpgradeUtilities.maxRows);
			table.setMaxUsers(BSpaceSchemaUpgradeUtilities.maxUsers);
			table.setMaxRowsInBatch(BSpaceSchemaUpgradeUtilities.maxRowsInBatch);
			// copy gets the url, user and password rather than a Connection, because initTables
			// has already closed the connection used for counting.
			table.copy(url, user, password, schemaName, columnMap);
		}
	}
	
	/**
	 * Clearing first keeps repeated calls from adding duplicate tables; the add order below is the
	 * order in which rows are counted and copied, VersionInfo first and FileStoreFile last, 28
	 * tables in all.
	 */
	protected static void registerTablesForCopy() {
		// 1. register all the tables to move data for 
		getTables().clear();
		getTables().add(new VersionInfo());
		getTables().add(new Catalog());
		getTables().add(new CatalogLOD());
		getTables().add(new CatalogInclude());
		getTables().add(new CatalogEntry());
		getTables().add(new CatalogEntryLOD());
		getTables().add(new CatalogEntryDD());
		getTables().add(new CatalogCategory());
		getTables().add(new CatalogCategoryLOD());
		getTables().add(new CatalogCategoryInclude());
		getTables().add(new Preference());
		getTables().add(new PreferenceValue());
		getTables().add(new NavNode());
		getTables().add(new NavNodeDD());
		getTables().add(new NavNodeLOD());
		getTables().add(new NavTree());
		getTables().add(new CommunityDef());
		getTables().add(new ACL());
		getTables().add(new SpaceNode());
		getTables().add(new SpaceNodeLOD());
		getTables().add(new SpaceNodeDD());
		getTables().add(new TemplateNode());
		getTables().add(new TemplateNodeLOD());
		getTables().add(new AcResource());
		getTables().add(new AcRole());
		getTables().add(new AcMember());
		getTables().add(new FileStorePath());
		getTables().add(new FileStoreFile());
	}
	
	/**
	 * @param connection
	 * @param schemaName
	 */
	protected static void initTables(Connection connection, String schemaName) throws Exception {
		// Both start as null so the finally block can run its close helpers even when
		// createStatement fails, since each helper skips a null argument.
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.createStatement();
			
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "moveData", "Total of rows in each table:");
			// One statement serves every COUNT(*) query; running a new query on a JDBC statement
			// closes its previous result set, which is why only the last rs needs closing in
			// finally.
			for (MigrationTable table : getTables()) {
				// get the total number of rows in the table
				rs = statement.executeQuery("SELECT COUNT(*) FROM " + schemaName + "." + table.getTableName());
				// COUNT(*) always yields exactly one row, so the result of next is not checked
				// before reading column 1.
				rs.next();
				int count = rs.getInt(1);
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "moveData", "\t" + table.getTableName().toUpperCase() + ": " + count);
				table.setRowCount(count);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Only the message text is carried into the new Exception; the stack trace of the
			// SQLException goes to standard error first.
			throw new Exception(e.getMessage());
		}
		finally {
			// This method owns the connection it is given and closes it whether or not the counts
			// succeed; each close helper ignores SQLException, so a failing close never replaces
			// an exception from the try block.
			closeConnection(connection);
			closeResultSet(rs);
			closeStatement(statement);
		}
	}
	
	/**
	 * @return the tables
	 */
	public static List<MigrationTable> getTables() {
		// Returns the live list rather than a copy, so a caller that changes it changes what
		// moveData and initTables iterate.
		return tables;
	}

	/**
	 * @param tables the tables to set
	 */
	public static void setTables(List<MigrationTable> tables) {
		// A later registerTablesForCopy clears and refills the list installed here, so a caller's
		// own list object is emptied and overwritten.
		BSpaceSchemaUpgradeUtilities.tables = tables;
	}
	
	// ===============================================
	// UTILITY METHODS
	// ===============================================
	
	private static void queryLOB(ResultSet rs, String column, int type, String outputFile) throws SQLException, IOException {
		// Writes the named column of every remaining row to outputFile: type 1 reads a BLOB, type
		// 2 reads a CLOB as ASCII bytes, and any other type writes nothing. Each row with a
		// non-null value reopens outputFile without append, so the file ends up holding only the
		// last non-null value read.
		System.out.println("queryLOB : column -- " + column + ", type -- " + type + ", fileName --" + outputFile);
		while (rs.next()) {
			if (type == 1) {
				Blob blob = rs.getBlob(column);
				if (blob != null) {
					FileOutputStream fileOutputStream;
					File fileOutput = new File(outputFile);
					System.out.println("fileOutput -- " + fileOutput.getAbsolutePath());
					fileOutputStream = new FileOutputStream(fileOutput);
					InputStream input = blob.getBinaryStream();
					int read;
					File outfile = new File(outputFile);
					FileOutputStream out = new FileOutputStream(outfile);
					// Copies one byte per read call until the stream reports -1 at its end.
					while ((read = input.read()) != -1) {
						out.write(read);
					}
					out.close();
					fileOutputStream.close();
					input.close();
				}
			}
			else if (type == 2) {
				Clob clob = rs.getClob(column);
				if (clob != null) {
					FileOutputStream fileOutputStream;
					File fileOutput = new File(outputFile);
					System.out.println("fileOutput -- " + fileOutput.getAbsolutePath());
					fileOutputStream = new FileOutputStream(fileOutput);
					InputStream input = clob.getAsciiStream();
					int read;
					File outfile = new File(outputFile);
					FileOutputStream out = new FileOutputStream(outfile);
					while ((read = input.read()) != -1) {
						out.write(read);
					}
					out.close();
					fileOutputStream.close();
					input.close();
				}
			}
		}
	}
	
	private static PreparedStatement insertLOB(PreparedStatement statement, String column, int type, String inputFile) throws SQLException, FileNotFoundException {
		// Binds the file's bytes to parameter 1 only; if the path is missing, is a directory, or
		// type is neither 1 nor 2, the statement comes back with nothing bound.
		System.out.println("insertLOB : column -- " + column + ", type -- " + type + ", fileName --" + inputFile);
		File fileInput;
		fileInput = new File(inputFile);
		System.out.println("fileInput -- " + fileInput.getAbsolutePath());
		if (fileInput.exists() && fileInput.isFile()) {
			InputStream input;
			// The length is cast to int, so the file must stay below Integer.MAX_VALUE bytes for
			// the declared length to match its contents.
			int length = (int)fileInput.length();
			// The stream is left open here because the driver reads it when the statement
			// executes, not when it is bound.
			input = new FileInputStream(fileInput);
			if (type == 1) {
				statement.setBinaryStream(1, input, length);
			}
			else if (type == 2) {
				statement.setAsciiStream(1, input, length);
			}
		}
		return statement;
	}
	
	/**
	 * @param connectionURL
	 * @param username
	 * @param password
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConnection(String connectionURL, String username, String password) throws SQLException {
		// Each call opens a new connection chosen by the driver that accepts the URL; the caller
		// owns it and must close it, as initTables does through closeConnection.
		return DriverManager.getConnection(connectionURL, username, password);
	}

	/**
	 * 
	 * @param connection
	 */
	public static void closeConnection(Connection connection) {
		// Accepts null so finally blocks can pass references that were never assigned; an
		// SQLException from close is dropped.
		if (connection != null) {
			try {
				connection.close();
				// Assigning null only clears this method's parameter; the caller's variable still
				// refers to the closed connection, and the same holds in the two helpers below.
				connection = null;
			} catch (SQLException sqle) {
				// Do nothing
			}
		}
	}
		
	/**
	 * @param rs
	 */
	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (SQLException sqle) {
				// Do nothing
			}
		}
	}
	
	/**
	 * @param statement
	 */
	public static void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
				statement = null;
			} catch (SQLException sqle) {
				// Do nothing
			}
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
}
