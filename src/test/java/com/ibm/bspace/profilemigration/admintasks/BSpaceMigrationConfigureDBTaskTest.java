/*
 * Runs the configureBusinessSpaceForMigration admin task against one copy of the configure sample,
 * made once for the whole class. Each test opens its own Session, but files written by one test
 * stay in the shared profile for the tests after it. The tests check the commands the task prints,
 * the scripts and properties it writes, its data source changes and its error results. They also
 * exercise the SQL instrumentation helper and the script listing directly.
 */
package com.ibm.bspace.profilemigration.admintasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bspace.profilemigration.common.BSpaceMigrationConstants;
import com.ibm.bspace.profilemigration.common.BSpaceSQLFileHelper;
import com.ibm.bspace.profilemigration.common.BSpaceUtils;
import com.ibm.wbi.utils.configservice.WBIConfigAuthAliasHelper;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import host.AdminTask;
import host.Sample;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BSpaceMigrationConfigureDBTaskTest {

	/**
	 * Profile root of the copy, also user.install.root, under which the task writes BusinessSpace
	 * config files and dbscripts.
	 */
	static Path profile;

	@BeforeAll
	static void sample() throws Exception {
		Path copy = Sample.copy("configure");
		profile = copy.resolve("profile");
		System.setProperty("was.install.root", copy.resolve("was").toString());
		System.setProperty("user.install.root", profile.toString());
	}

	@Test
	void version6SourceConfiguresTheServerDatabase() throws Exception {
		Path configFile = profile.resolve("BusinessSpace/node1/server1/mm.runtime.prof/config/ConfigService.properties");
		// The non-ASCII comment line is written as UTF-8 and must survive the task's rewrite of
		// this file; the later check for NUL characters reads the rewritten file.
		Files.writeString(configFile, "# Größe des Caches\n", StandardOpenOption.APPEND);
		Session session = new Session(profile.toString());
		String printed = Sample.runAdminTask(session, "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "server1");
		assertTrue(printed.contains("invokeAdminCmd configMashupsDB {"), printed);
		assertTrue(printed.contains("dbName=BPMDB") && printed.contains("schemaName=BSPSCHEMA") && printed.contains("tablespaceNamePrefix=BSP"), printed);
		assertTrue(printed.contains("invokeAdminCmd updatePropertyConfig {") && printed.contains("ConfigService.properties"), printed);

		Path scripts = profile.resolve("dbscripts/BusinessSpace/node1_server1");
		// Polls up to 50 times, 100 ms apart, so for about 5 seconds, before the executable bits
		// are checked.
		for (int i = 0; i < 50 && !Files.isExecutable(scripts.resolve("createDBTables.sh")); i++) {
			Thread.sleep(100); // chmod runs as its own process
		}
		assertTrue(Files.isExecutable(scripts.resolve("configBusinessSpaceDB.sh")));
		assertTrue(Files.isExecutable(scripts.resolve("createDBTables.sh")));

		// After the first run, the mashup data source's JDBC provider has the Oracle driver path
		// variable and the data source carries the BSpaceDB2 aliases. No OracleMashup alias exists
		// yet.
		ObjectName mashupDS = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server1", "jdbc/mashupDS");
		// The parent relationship of a data source yields the JDBC provider that owns it.
		ObjectName provider = ConfigServiceFactory.getConfigService().getRelationship(session, mashupDS, "parent")[0];
		assertEquals("${ORACLE_JDBC_DRIVER_PATH}/ojdbc6.jar", WBIConfigServiceHelper.getAttribute(session, provider, "classpath"));
		assertEquals("BSpaceDB2", WBIConfigServiceHelper.getAttribute(session, mashupDS, "authDataAlias"));
		assertEquals("BSpaceDB2XA", WBIConfigServiceHelper.getAttribute(session, mashupDS, "xaRecoveryAuthAlias"));
		assertNull(WBIConfigAuthAliasHelper.getAuthAlias(session, "OracleMashup"));

		assertFalse(Files.readString(configFile).contains("\0"));
		Properties config = load(configFile);
		// PERSISTENCETYPE and PERSISTENCEVALUE pair by index: each key must hold its matching
		// value.
		for (int i = 0; i < BSpaceMigrationConstants.PERSISTENCETYPE.length; i++) {
			assertEquals(BSpaceMigrationConstants.PERSISTENCEVALUE[i], config.getProperty(BSpaceMigrationConstants.PERSISTENCETYPE[i]));
		}
		// The schemaName property holds the schema followed by a dot, here BSPSCHEMA.
		assertEquals("BSPSCHEMA.", config.getProperty("schemaName"));

		// The four scripts, for DB2 and DB2zOS at 612 and 620, sit under <platform>/<dbName>.
		// Their tags are filled with BPMDB, the BSP tablespace prefix (BSPLOB) and BSPSCHEMA.
		for (String platform : new String[] { "DB2", "DB2zOS" }) {
			for (String version : new String[] { "612", "620" }) {
				String sql = Files.readString(scripts.resolve(platform + "/BPMDB/postMigrateBusinessSpace" + version + ".sql"));
				assertTrue(sql.contains("CONNECT TO BPMDB;") && sql.contains("CREATE TABLESPACE BSPLOB IN DATABASE BPMDB USING STOGROUP BSPACE;")
						&& sql.contains("UPDATE BSPSCHEMA.VERSION_INFO"), sql);
			}
		}

		// only an Oracle mashup data source gets the driver path and the aliases
		session = new Session(profile.toString());
		// With a fresh session, the mashup data source's helper class is set to Derby. The second
		// run then gives it the OracleMashup alias and creates that alias.
		ObjectName otherDS = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server1", "jdbc/mashupDS");
		session.getElement(otherDS).setAttribute("datasourceHelperClassname", "com.ibm.websphere.rsadapter.DerbyDataStoreHelper");
		Sample.runAdminTask(session, "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "server1");
		assertEquals("OracleMashup", WBIConfigServiceHelper.getAttribute(session, otherDS, "authDataAlias"));
		assertNotNull(WBIConfigAuthAliasHelper.getAuthAlias(session, "OracleMashup"));
	}

	@Test
	void aDb2Type4SourceKeepsTheDefaultDatabaseName() throws Exception {
		Session session = new Session(profile.toString());
		ObjectName bspaceDS = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server1", "jdbc/bpm/BusinessSpace");
		// With DB2 driver type 4 on the BusinessSpace data source, the scripts go under a database
		// folder named null and connect to BSPACE.
		session.getElement(bspaceDS).setAttribute("driverType", "4");
		Sample.runAdminTask(session, "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "server1");
		String sql = Files.readString(profile.resolve("dbscripts/BusinessSpace/node1_server1/DB2/null/postMigrateBusinessSpace612.sql"));
		assertTrue(sql.contains("CONNECT TO BSPACE;"), sql);
	}

	@Test
	void version7SourcePreparesTheClusterDataMigration() throws Exception {
		// A cluster target yields three SQL Server scripts under SQLServer/MASHUPDB, each using
		// MASHUPDB and the CLSCHEMA schema.
		Sample.runAdminTask(new Session(profile.toString()), "configureBusinessSpaceForMigration", "-clusterName", "cluster1");
		Path scripts = profile.resolve("dbscripts/BusinessSpace/cluster1/SQLServer/MASHUPDB");
		for (String script : new String[] { "preMigrateBusinessSpace700.sql", "migrateBusinessSpaceSchema700.sql", "postMigrateBusinessSpace700.sql" }) {
			String sql = Files.readString(scripts.resolve(script));
			assertTrue(sql.contains("USE MASHUPDB;") && sql.contains("UPDATE CLSCHEMA.VERSION_INFO"), sql);
		}
		Properties config = load(profile.resolve("BusinessSpace/cluster1/mm.runtime.prof/config/ConfigService.properties"));
		// The migration directory property points at the cluster's mm/migration folder in the cell
		// configuration.
		assertEquals("config/cells/cell1/clusters/cluster1/mm/migration", config.getProperty("com.ibm.mashups.directory.migration"));
		assertEquals("CLSCHEMA.", config.getProperty("schemaName"));

		// The migration properties name the source data source, the temporary schema BSPMGTMP, the
		// source database, the target schema CLSCHEMA and the sqlserver type.
		Properties migration = load(profile.resolve("config/cells/cell1/clusters/cluster1/mm/migration/migration2002to3001.properties"));
		assertEquals("mashupDS", migration.getProperty("source.datasource.name"));
		assertEquals("BSPMGTMP", migration.getProperty("source.db.schema.name"));
		assertEquals("MASHUPDB", migration.getProperty("source.db.database.name"));
		assertEquals("CLSCHEMA", migration.getProperty("target.db.schema.name"));
		assertEquals("sqlserver", migration.getProperty("db.type"));
	}

	@Test
	void aWrongTargetOrAMissingSchemaEndsTheCommandWithItsError() throws Exception {
		// A node without a server is no valid target. The result carries
		// InvalidParameterNameException, and its text starts with the message.
		CommandResultImpl result = AdminTask.run(new Session(profile.toString()), new String[] { "configureBusinessSpaceForMigration", "-nodeName", "node1" }).getCommandResult();
		assertInstanceOf(InvalidParameterNameException.class, result.getException());
		assertTrue(((String) result.getResult()).startsWith("The target must be"));

		// For node1/member1 no schema name can be read. The command fails before writing any
		// dbscripts folder for that target.
		result = AdminTask.run(new Session(profile.toString()), new String[] { "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "member1" }).getCommandResult();
		assertInstanceOf(WBIConfigException.class, result.getException());
		assertTrue(((String) result.getResult()).startsWith("The schema name could not be read"));
		assertFalse(Files.exists(profile.resolve("dbscripts/BusinessSpace/node1_member1")));

		Session session = new Session(profile.toString());
		// Renaming both JNDI names to jdbc/other, in this session only, leaves neither data source
		// to be found. The error message then names both.
		for (String jndiName : new String[] { "jdbc/bpm/BusinessSpace", "jdbc/mashupDS" }) {
			session.getElement(WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server1", jndiName)).setAttribute("jndiName", "jdbc/other");
		}
		result = AdminTask.run(session, new String[] { "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "server1" }).getCommandResult();
		assertInstanceOf(WBIConfigException.class, result.getException());
		assertTrue(((String) result.getResult()).startsWith("The data source jdbc/bpm/BusinessSpace or jdbc/mashupDS"));
	}

	@Test
	void scriptsThatCannotBeInstrumentedAreTheCommandsError() throws Exception {
		// no script templates for a Derby database, in a version 6 and a version 7 source
		String derby = "com.ibm.websphere.rsadapter.DerbyDataStoreHelper";
		Session session = new Session(profile.toString());
		// A Derby helper class on the server's BusinessSpace data source makes the server run fail
		// with WBIConfigException.
		session.getElement(WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Node=node1:Server=server1", "jdbc/bpm/BusinessSpace")).setAttribute("datasourceHelperClassname", derby);
		CommandResultImpl result = AdminTask.run(session, new String[] { "configureBusinessSpaceForMigration", "-nodeName", "node1", "-serverName", "server1" }).getCommandResult();
		assertInstanceOf(WBIConfigException.class, result.getException());

		session = new Session(profile.toString());
		// The same Derby helper class on the cluster's mashupDS makes the cluster run fail too.
		session.getElement(WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, "Cluster=cluster1", "jdbc/mashupDS")).setAttribute("datasourceHelperClassname", derby);
		result = AdminTask.run(session, new String[] { "configureBusinessSpaceForMigration", "-clusterName", "cluster1" }).getCommandResult();
		assertInstanceOf(WBIConfigException.class, result.getException());
	}

	@Test
	void eachScriptListingHoldsTheFilesOfItsOwnFolderOnly() {
		String scripts = System.getProperty("was.install.root") + "/dbscripts/BusinessSpace";
		// listAllFiles counts only the files directly in a folder: 7 at the top and 2 in DB2,
		// whatever the subfolders hold.
		assertEquals(7, BSpaceUtils.listAllFiles(scripts).length);
		assertEquals(2, BSpaceUtils.listAllFiles(scripts + "/DB2").length);
	}

	@Test
	void sqlFilesOfADatabaseTypeAreCopiedWithTheirTagsFilled() throws Exception {
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("@SCHEMA@", "S1");
		// The backslashes in this value must come out literally in the filled SQL, as the expected
		// text shows.
		tags.put("@DB_NAME@", "D:\\data\\DBX");
		// The MSSQLSERVER type writes to SQLServer/<dbName> under the profile's
		// dbscripts/BusinessSpace, here 3 files.
		assertTrue(BSpaceSQLFileHelper.instrumentAndOutputSQLFiles("BusinessSpace", "MSSQLSERVER", "DBX", tags));
		Path scripts = profile.resolve("dbscripts/BusinessSpace/SQLServer/DBX");
		assertEquals(3, scripts.toFile().list().length);
		assertEquals("-- SQL Server: postMigrateBusinessSpace700\nUSE D:\\data\\DBX;\nUPDATE S1.VERSION_INFO SET VERSION_MINOR = 5;\n", Files.readString(scripts.resolve("postMigrateBusinessSpace700.sql")));

		// A database type without script templates, such as INFORMIX, throws WBIConfigException.
		assertThrows(WBIConfigException.class, () -> BSpaceSQLFileHelper.instrumentAndOutputSQLFiles("BusinessSpace", "INFORMIX", "DBX", tags));
	}

	/**
	 * Reads a properties file through FileReader, which uses the platform charset.
	 */
	static Properties load(Path file) throws Exception {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(file.toFile())) {
			properties.load(reader);
		}
		return properties;
	}
}
