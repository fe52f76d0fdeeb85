/*
 * Checks BSpaceDatabaseUpgradeHelper.getComponentDatabaseConfig against the databasehelper sample.
 * System properties set once describe the source profile ProcSrv01 of version 620 in the oldwas
 * folder; one test varies that version through the helper's static field.
 */
package com.ibm.bspace.profilemigration.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wbicore.migration.common.DatabaseUpgradeHelper.TYPE;
import com.ibm.wbicore.migration.common.DeploymentTargetConfig;

import host.Sample;

import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BSpaceDatabaseUpgradeHelperTest {

	@BeforeAll
	static void sourceProfile() throws Exception {
		Path root = Sample.copy("databasehelper");
		System.setProperty("was.install.root", root.resolve("was").toString());
		System.setProperty("sourceInstallRoot", root.resolve("oldwas").toString());
		System.setProperty("sourceProfileName", "ProcSrv01");
		System.setProperty("sourceProfileVersion", "620");
	}

	/**
	 * Compares name, type, provider type and properties. Copying into a TreeMap sorts the keys, so
	 * the expected text has a fixed order.
	 */
	static void assertTarget(DeploymentTargetConfig config, String name, TYPE type, String providerType, String properties) {
		assertEquals(name, config.getName());
		assertEquals(type, config.getType());
		assertEquals(providerType, config.getProviderType());
		assertEquals(properties, new TreeMap<String, String>(config.getPropertiesMap()).toString());
	}

	@Test
	void oneEntryPerDeploymentTargetOfTheManagerApplication() throws Exception {
		List<DeploymentTargetConfig> configs = new BSpaceDatabaseUpgradeHelper().getComponentDatabaseConfig();
		// Two targets, in this order: server node1_server1 on DB2, then cluster1 on Oracle.
		assertEquals(2, configs.size());
		assertTarget(configs.get(0), "node1_server1", TYPE.Server, "DB2 Universal JDBC Driver Provider",
				"{databaseName=BSPDB, databaseUser=db2admin, schemaName=BSPSRV1}");
		assertTarget(configs.get(1), "cluster1", TYPE.ServerCluster, "Oracle JDBC Driver",
				"{databaseName=ORCL, databaseUser=bspuser, schemaName=BSPCLU1}");
	}

	@Test
	void only612And620ProfilesHaveEntries() throws Exception {
		String[] versions = { "612", "700", "800" };
		int[] entries = { 2, 0, 0 };
		try {
			for (int i = 0; i < versions.length; i++) {
				// Sets the static version field directly for each case: 612 gives two entries, 700
				// and 800 give none.
				BSpaceDatabaseUpgradeHelper.sourceProfileVersion = versions[i];
				assertEquals(entries[i], new BSpaceDatabaseUpgradeHelper().getComponentDatabaseConfig().size(), versions[i]);
			}
		} finally {
			// Put back to 620 so later tests see the version set in sourceProfile().
			BSpaceDatabaseUpgradeHelper.sourceProfileVersion = "620";
		}
	}
}
