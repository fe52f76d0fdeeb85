/*
 * Stand-in for the profile-migration tool's base class of a migration plug-in: the tool asks it
 * for the transforms of the pre-upgrade and post-upgrade steps. The base adds none.
 */
package com.ibm.wbicore.migration;

import com.ibm.wsspi.migration.utility.Scenario;

import java.util.Vector;

public class WASMigrationModificationImpl {

	@SuppressWarnings("rawtypes")
	public void providePreUpgradeTransforms(Vector preUpgradeTransforms, Scenario scenario) throws Exception {
	}

	@SuppressWarnings("rawtypes")
	public void providePostUpgradeTransforms(Vector postUpgradeTransforms, Scenario scenario) throws Exception {
	}
}
