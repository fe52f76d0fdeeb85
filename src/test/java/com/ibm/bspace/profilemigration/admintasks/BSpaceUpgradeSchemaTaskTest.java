/*
 * Tests the upgradeBusinessSpaceSchemaForMigration admin task on H2 databases created from the
 * sample's bspacedb.sql. Each test makes its own database file and, in a fresh session, points the
 * jdbc/bpm/BusinessSpace data source of node1/server2 at it before running the task. The tests
 * then compare the tables of schema IBMBUSSP with their copies in BSPMGTMP.
 */
package com.ibm.bspace.profilemigration.admintasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;

import host.AdminTask;
import host.Sample;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class BSpaceUpgradeSchemaTaskTest {

	/**
	 * Root of the schema sample copy, holding was, profile, bspacedb.sql and the database files
	 * made by the tests.
	 */
	static Path copy;

	@BeforeAll
	static void sample() throws Exception {
		copy = Sample.copy("schema");
		System.setProperty("was.install.root", copy.resolve("was").toString());
		System.setProperty("user.install.root", copy.resolve("profile").toString());
	}

	@Test
	void copiesEveryTableIntoTheMigrationSchema() throws Exception {
		// Every test uses its own database file name, so their rows never mix.
		String url = database("moved");
		Sample.runAdminTask(session(url, null), "upgradeBusinessSpaceSchemaForMigration", "-nodeName", "node1", "-serverName", "server2");
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			ResultSet tables = connection.createStatement().executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'IBMBUSSP'");
			int count = 0;
			while (tables.next()) {
				String table = tables.getString(1);
				// Each source table and its copy must hold the same row count; the table name
				// serves as the failure message.
				assertEquals(rows(connection, "IBMBUSSP", table), rows(connection, "BSPMGTMP", table), table);
				count++;
			}
			// All 28 tables of IBMBUSSP are visited.
			assertEquals(28, count);
			// The first LARGE_VALUE by OID must come through as text, showing that large values
			// are copied too.
			ResultSet lob = connection.createStatement().executeQuery("SELECT LARGE_VALUE FROM BSPMGTMP.PREFERENCE_VALUE ORDER BY OID");
			lob.next();
			assertEquals("large value 1", lob.getString(1));
		}
	}

	@Test
	void anUnsupportedDatabaseTypeCopiesNothing() throws Exception {
		List<String> messages = Sample.traced(BSpaceConfigLogger.class.getName());
		String url = database("unsupported");
		// Naming the Derby helper class marks the data source as a database type the task refuses.
		Sample.runAdminTask(session(url, "com.ibm.websphere.rsadapter.DerbyDataStoreHelper"), "upgradeBusinessSpaceSchemaForMigration", "-nodeName", "node1", "-serverName", "server2");
		assertTrue(messages.contains("SEVERE DB type is not supported!"), messages.toString());
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			// The copy of NAVNODE stays empty, because the task stops before copying.
			assertEquals(0, rows(connection, "BSPMGTMP", "NAVNODE"));
		}
	}

	@Test
	void aWrongTargetIsTheCommandsError() throws Exception {
		Session session = new Session(copy.resolve("profile").toString());
		// Without a server name, the command result carries an InvalidParameterNameException.
		assertInstanceOf(InvalidParameterNameException.class, AdminTask.run(session, new String[] { "upgradeBusinessSpaceSchemaForMigration", "-nodeName", "node1" }).getCommandResult().getException());
	}

	// a database of the sample script in the copy, named by the data source of node1/server2
	static String database(String name) throws Exception {
		// NON_KEYWORDS=VALUE lets H2 accept VALUE as a plain identifier in the script.
		String url = "jdbc:h2:" + copy.resolve(name) + ";NON_KEYWORDS=VALUE";
		// The last argument false stops the script at its first error instead of continuing.
		RunScript.execute(url, "sa", "", copy.resolve("bspacedb.sql").toString(), StandardCharsets.UTF_8, false);
		return url;
	}

	static Session session(String url, String helperClass) throws Exception {
		Session session = new Session(copy.resolve("profile").toString());
		// Only the session's copy of the data source element is changed, and its URL now points at
		// the H2 file.
		Element dataSource = session.getElement(WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server2", "jdbc/bpm/BusinessSpace"));
		dataSource.setAttribute("URL", url);
		// With null, the helper class of the sample's data source is kept.
		if (helperClass != null) {
			dataSource.setAttribute("datasourceHelperClassname", helperClass);
		}
		return session;
	}

	static int rows(Connection connection, String schema, String table) throws Exception {
		// Schema and table are joined unquoted into the SQL, so they must be plain identifiers.
		ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + schema + "." + table);
		count.next();
		return count.getInt(1);
	}
}
