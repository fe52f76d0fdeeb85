/*
 * Stand-in for the profile-migration tool's database settings of one deployment target (a server
 * or a cluster).
 */
package com.ibm.wbicore.migration.common;

import java.util.Map;
import java.util.TreeMap;

public class DeploymentTargetConfig {

	private String name;
	private DatabaseUpgradeHelper.TYPE type;
	private String providerType;
	private Map<String, String> propertiesMap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DatabaseUpgradeHelper.TYPE getType() {
		return type;
	}

	public void setType(DatabaseUpgradeHelper.TYPE type) {
		this.type = type;
	}

	public String getProviderType() {
		return providerType;
	}

	public void setProviderType(String providerType) {
		this.providerType = providerType;
	}

	public Map<String, String> getPropertiesMap() {
		return propertiesMap;
	}

	public void setPropertiesMap(Map<String, String> propertiesMap) {
		this.propertiesMap = propertiesMap;
	}

	/**
	 * e.g. "Server node1_server1 providerType=... {databaseName=..., schemaName=...}", properties sorted by name
	 */
	public String toString() {
		return type + " " + name + " providerType=" + providerType + " " + (propertiesMap == null ? "{}" : new TreeMap<String, String>(propertiesMap).toString());
	}
}
