/*
 * Runs the migration plug-in through the test host on a fresh copy of the sample under
 * target/transforms. It then checks which files the run leaves in the backup and in the new
 * profile.
 */
package com.ibm.bspace.profilemigration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Migration;
import host.Sample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BSpaceWASMigrationModificationTest {

	static final String SERVER = "config/cells/cell1/nodes/node1/servers/server1/config-bspace.xml";
	static final String CLUSTER = "config/cells/cell1/clusters/cluster1/config-bspace.xml";
	static final Path ROOT = Paths.get("target", "transforms").toAbsolutePath();
	/**
	 * OLD follows the profiles/<profile> layout under the sourceInstallRoot that installations()
	 * sets.
	 */
	static final Path OLD = ROOT.resolve("oldwas/profiles/ProcSrv01");
	static final Path BACKUP = ROOT.resolve("backup");
	static final Path NEW = ROOT.resolve("profile");
	static final Path WIDGETS = NEW.resolve("BusinessSpace/datamigration/widgets");

	@BeforeAll
	static void installations() {
		// Both installation roots point into ROOT, so they lie inside the copied sample.
		System.setProperty("was.install.root", ROOT.resolve("was").toString());
		System.setProperty("sourceInstallRoot", ROOT.resolve("oldwas").toString());
	}

	@BeforeEach
	void freshCopy() throws Exception {
		// Sample.copy removes the previous copy first, so each test starts from the unchanged
		// sample.
		Sample.copy("transforms");
	}

	static void migrate(boolean dmgr) throws Exception {
		Migration.migrate(OLD.toFile(), BACKUP.toFile(), NEW.toFile(), dmgr);
	}

	@Test
	void configOfServersAndClustersGoesThroughTheBackupToTheNewProfile() throws Exception {
		migrate(false);
		for (String document : new String[] { SERVER, CLUSTER }) {
			String old = Files.readString(OLD.resolve(document));
			// The message argument names the document, so a failure shows whether the server file
			// or the cluster file differs.
			assertEquals(old, Files.readString(BACKUP.resolve(document)), document);
			assertEquals(old, Files.readString(NEW.resolve(document)), document);
		}
		assertTrue(Files.isDirectory(WIDGETS));
	}

	@Test
	void widgetsFolderNeitherForDmgrNorWithoutTheWidgetsEar() throws Exception {
		migrate(true);
		assertFalse(Files.exists(WIDGETS));
		// This second run reuses the profile left by the first; only the widgets EAR is removed
		// before it.
		Files.delete(NEW.resolve("installedApps/cell1/IBM_BSPACE_WIDGETS.ear"));
		migrate(false);
		assertFalse(Files.exists(WIDGETS));
	}

	@Test
	void cellWithoutClustersStillCopiesItsServers() throws Exception {
		Path clusters = OLD.resolve("config/cells/cell1/clusters");
		// Files.delete refuses a non-empty folder, so the file goes first, then cluster1, then
		// clusters.
		Files.delete(clusters.resolve("cluster1/config-bspace.xml"));
		Files.delete(clusters.resolve("cluster1"));
		Files.delete(clusters);
		migrate(false);
		assertTrue(Files.exists(BACKUP.resolve(SERVER)));
		assertFalse(Files.exists(BACKUP.resolve(CLUSTER)));
	}
}
