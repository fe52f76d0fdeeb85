/*
 * Checks MigrationTable subclasses against H2 in-memory databases built from
 * stubs/sample/bspacedb.sql. One test copies NAVNODE_DD under small limits and reads the BSPMGTMP
 * copy back. The others run deleteData on the IBMBUSSP schema and list what remains. query()
 * flattens each row into one string, so every assertion compares plain string lists.
 */
package com.ibm.bspace.profilemigration.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bspace.profilemigration.common.db.impl.AcResource;
import com.ibm.bspace.profilemigration.common.db.impl.FileStorePath;
import com.ibm.bspace.profilemigration.common.db.impl.NavNode;
import com.ibm.bspace.profilemigration.common.db.impl.NavNodeDD;
import com.ibm.bspace.profilemigration.common.db.impl.NavTree;
import com.ibm.bspace.profilemigration.common.db.impl.SpaceNode;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

class MigrationTableTest {

	@Test
	void aTableLargerThanMaxRowsIsReadInChunksOfMaxUsersValues() throws Exception {
		// The URL names the same in-memory database that database("chunks") opens again below, so
		// rows written by copy are visible there.
		String url = database("chunks").getURL();
		// three owners: a chunk of two values, then a partial chunk of one
		MigrationTable table = new NavNodeDD();
		table.setRowCount(5);
		table.setMaxRows(2);
		table.setMaxUsers(2);
		assertEquals(5, table.copy(url, "sa", "", "IBMBUSSP", null));
		try (Connection connection = database("chunks").getConnection()) {
			assertEquals(List.of("n1 com.ibm.mashups.user.hidden.WS_ADDED_TO_FAVS", "u1 com.ibm.mashups.user.DEFAULT_SPACE", "u1 com.ibm.mashups.user.hidden.FAVORITES",
					"u2 com.ibm.mashups.user.DEFAULT_SPACE", "u3 com.ibm.mashups.user.hidden.FAVORITES"), query(connection, "SELECT RESOURCE_OID, NAME FROM BSPMGTMP.NAVNODE_DD ORDER BY 1, 2"));
		}
	}

	@Test
	void deleteDataRemovesTheGivenSpaces() throws Exception {
		JdbcDataSource dataSource = database("spaces");
		ArrayList<String> spaces = new ArrayList<String>(List.of("s1"));
		MigrationTable[] tables = { new NavTree(), new NavNode(), new SpaceNode(), new AcResource(), new NavNodeDD() };
		// Every table gets the same one-space list before deleteData. Afterwards only rows tied to
		// s2 are expected to remain.
		for (MigrationTable table : tables) {
			table.setSpaceOIDs(spaces);
			table.deleteData(dataSource, "IBMBUSSP");
		}
		try (Connection connection = dataSource.getConnection()) {
			assertEquals(List.of("s2"), query(connection, "SELECT OID FROM IBMBUSSP.SPACENODE"));
			assertEquals(List.of("n2"), query(connection, "SELECT OID FROM IBMBUSSP.NAVNODE"));
			assertEquals(List.of("n2"), query(connection, "SELECT PAGE_OID FROM IBMBUSSP.NAV_TREE"));
			assertEquals(List.of("s2"), query(connection, "SELECT RESOURCE_OID FROM IBMBUSSP.AC_RESOURCE"));
			// In NAVNODE_DD only entries whose VALUE is s2 are expected to stay.
			assertEquals(List.of("u1 com.ibm.mashups.user.hidden.FAVORITES s2", "u2 com.ibm.mashups.user.DEFAULT_SPACE s2"),
					query(connection, "SELECT OWNER_OID, NAME, VALUE FROM IBMBUSSP.NAVNODE_DD ORDER BY 1"));
		}
	}

	@Test
	void deleteDataRemovesTheFixedFileStorePaths() throws Exception {
		JdbcDataSource dataSource = database("paths");
		// No space OIDs are set here, so the paths removed cannot depend on a space list.
		new FileStorePath().deleteData(dataSource, "IBMBUSSP");
		try (Connection connection = dataSource.getConnection()) {
			assertEquals(List.of("/_users/administrator", "/public/keep.txt"), query(connection, "SELECT PATH FROM IBMBUSSP.FILESTORE_PATH ORDER BY PATH"));
		}
	}

	static JdbcDataSource database(String name) throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so later calls with the same name reach the same data. NON_KEYWORDS=VALUE lets tables
		// keep a column named VALUE.
		dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE");
		dataSource.setUser("sa");
		try (Connection connection = dataSource.getConnection()) {
			// The script runs only when the IBMBUSSP schema is absent, so a second call with the
			// same name keeps earlier changes. The script path is relative, so tests must run from
			// the project root.
			if (query(connection, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'IBMBUSSP'").isEmpty()) {
				RunScript.execute(connection, new java.io.FileReader("stubs/sample/bspacedb.sql", StandardCharsets.UTF_8));
			}
		}
		return dataSource;
	}

	static List<String> query(Connection connection, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = connection.createStatement().executeQuery(sql);
		while (rs.next()) {
			StringBuffer row = new StringBuffer(rs.getString(1));
			// Columns are joined by single spaces, and a null in a later column is appended as the
			// text null.
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(" ").append(rs.getString(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}
}
