/*
 * Stand-in for the profile-migration tool's interface of a component that reports the database
 * settings of its deployment targets in the source profile.
 */
package com.ibm.wbicore.migration.common;

import com.ibm.wbicore.migration.MigrationException;

import java.util.List;

public interface DatabaseUpgradeHelper {

	enum TYPE {
		Server, ServerCluster
	}

	List<DeploymentTargetConfig> getComponentDatabaseConfig() throws MigrationException;

	String getComponentName();
}
