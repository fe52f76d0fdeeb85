/*
 * Checks that the migration command provider maps each of its three command names to its own task
 * class, both when it creates a command from metadata and when it loads one from command data. It
 * also checks that the provider refuses any other name with CommandNotFoundException.
 */
package com.ibm.bspace.profilemigration.admintasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import host.Sample;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BSpaceMigrationCommandsProviderTest {

	@BeforeAll
	static void sample() throws Exception {
		// Both system properties point at a private copy of the provider sample: was.install.root
		// at its installation, user.install.root at its profile.
		Path copy = Sample.copy("provider");
		System.setProperty("was.install.root", copy.resolve("was").toString());
		System.setProperty("user.install.root", copy.resolve("profile").toString());
	}

	@Test
	void createsAndLoadsTheThreeCommandsAndRefusesOthers() throws Exception {
		String[] names = { "configureBusinessSpaceForMigration", "updateBusinessSpaceRuntimeForMigration", "upgradeBusinessSpaceSchemaForMigration" };
		Class<?>[] tasks = { BSpaceMigrationConfigureDBTask.class, BSpaceMigrationUpdateRuntimeTask.class, BSpaceUpgradeSchemaTask.class };
		BSpaceMigrationCommandsProvider provider = new BSpaceMigrationCommandsProvider();
		for (int i = 0; i < names.length; i++) {
			// names and tasks pair by index.
			assertEquals(tasks[i], provider.createCommand(new CommandMetadata(names[i])).getClass());
			assertEquals(tasks[i], provider.loadCommand(new CommandData(names[i])).getClass());
		}
		// Matching is case-sensitive: the all-lowercase spelling of a known name is not found.
		assertThrows(CommandNotFoundException.class, () -> provider.createCommand(new CommandMetadata("configurebusinessspaceformigration")));
		assertThrows(CommandNotFoundException.class, () -> provider.loadCommand(new CommandData("deployMashupsEAR")));
	}
}
