/*
 * Builds the database upgrade settings for the Business Space component from the deployment
 * targets of BusinessSpaceManager.ear in the source cell. getComponentDatabaseConfig picks the
 * JNDI data source name from the source profile version, builds a cell scope and calls
 * addDeploymentTargetConfig. For each target, that method writes the shared cellName, nodeName,
 * serverName and clusterName fields, and getSchemaName reads them to find config-bspace.xml.
 * Entries collect in config; after one successful pass the processed flag makes later calls return
 * the same list, while a failure empties it and leaves the flag unset.
 */
package com.ibm.bspace.profilemigration.common;

import com.ibm.wbicore.migration.MigrationException;
import com.ibm.wbicore.migration.common.DatabaseUpgradeHelper;
import com.ibm.wbicore.migration.common.DatabaseUpgradeUtilities;
import com.ibm.wbicore.migration.common.DeploymentTargetConfig;
import com.ibm.wbicore.migration.common.Utilities;
import com.ibm.wbicore.migration.internal.common.MigrationLogger;
import com.ibm.wsspi.runtime.config.ConfigObject;
import com.ibm.wsspi.runtime.config.ConfigScope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public class BSpaceDatabaseUpgradeHelper implements DatabaseUpgradeHelper {

	private static final String SRC_CLASS=BSpaceDatabaseUpgradeHelper.class.getSimpleName();
	private static final String name = "BSpace";
	/**
	 * These static fields are read from system properties once, when the class loads, and hold
	 * null if a property is unset.
	 */
	static String wasInstallRoot = System.getProperty("was.install.root");
	static String sourceInstallRoot=System.getProperty("sourceInstallRoot");
	static String sourceProfileVersion=System.getProperty("sourceProfileVersion");
	static String profileName = System.getProperty("sourceProfileName");
	
	/**
	 * The same list instance is returned by every call, so entries added here are visible to all
	 * earlier callers.
	 */
	List<DeploymentTargetConfig> config = new ArrayList();
	/**
	 * Set only at the end of a successful pass; the early returns for version 700 or an
	 * unrecognised version leave it false, so those checks run again on each call.
	 */
	boolean processed = false;
	
	/**
	 * These fields describe the target being processed and must be assigned before getSchemaName
	 * runs, because it builds its file path from them.
	 */
	String cellName;
	String nodeName;
	String serverName;
	String clusterName; // used for cluster deployment targets
	
	public List<DeploymentTargetConfig> getComponentDatabaseConfig() throws MigrationException {
		MigrationLogger.entering(SRC_CLASS, "getComponentDatabaseConfig");
		MigrationLogger.logp(Level.FINE,SRC_CLASS,"getComponentDatabaseConfig","Source WAS Install Root = " + sourceInstallRoot);
		MigrationLogger.logp(Level.FINE,SRC_CLASS,"getComponentDatabaseConfig","sourceProfileVersion="+sourceProfileVersion);
		if (processed) {
			return config;
		}
		
		// A source version starting with 700 gets the list back unchanged, without any
		// configuration lookup.
		if (sourceProfileVersion.startsWith("700")) {
			//nothing to do
			return config;
		}
		cellName = DatabaseUpgradeUtilities.getCellName();
		
		try {
			ConfigScope scope = null;
			String jndiDataSourceName = null;
			// For example, a version starting with 620 or 612 uses jdbc/bpm/BusinessSpace; any
			// prefix not handled here logs a severe message and returns.
			if ( sourceProfileVersion.startsWith("620") || sourceProfileVersion.startsWith("612") ) {
				jndiDataSourceName = "jdbc/bpm/BusinessSpace";
			} else if ( sourceProfileVersion.startsWith("700") ) {
				jndiDataSourceName = "jdbc/mashupDS";
			}else{
				MigrationLogger.logp(Level.SEVERE,SRC_CLASS,"getComponentDatabaseConfig","The source profile version is incorrect, returning ...");
				return config;
			}
			scope = DatabaseUpgradeUtilities.createScope(1, cellName, null, null, null);
			addDeploymentTargetConfig(cellName, scope, "BusinessSpaceManager.ear", jndiDataSourceName);
		} catch (Exception e) {
			MigrationLogger.logp(Level.WARNING,SRC_CLASS,"getComponentDatabaseConfig","Business Space configuration is not retrieved successfully, returning ...");
			config.clear();
			return config;
		}
		processed = true;
		MigrationLogger.exiting(SRC_CLASS, "getComponentDatabaseConfig");
		return config;
	}

	public String getComponentName() {  
		return name;
	}

	private String getSchemaName() throws MigrationException{
		MigrationLogger.entering(SRC_CLASS, "getSchemaName");
		String profileRoot = Utilities.getProfileDirectoryByName(sourceInstallRoot, profileName);
		MigrationLogger.logp(Level.FINE,SRC_CLASS,"getSchemaName","Profile Root = " + profileRoot);
		String configFile = null; 
		String schemaName = null;
		// A null clusterName marks a server target. For cell c1, node n1 and server s1 the path
		// ends c1/nodes/n1/servers/s1/config-bspace.xml; a cluster target uses
		// c1/clusters/<cluster>/config-bspace.xml instead.
		if (clusterName == null) {
			configFile = profileRoot + File.separator + BSpaceMigrationConstants.PARTIAL_PATH + File.separator  + cellName + File.separator  +  "nodes" + File.separator  + nodeName + File.separator  + "servers" + File.separator  + serverName + File.separator + "config-bspace.xml" ;
		}
		else {
			configFile = profileRoot + File.separator + BSpaceMigrationConstants.PARTIAL_PATH + File.separator  + cellName + File.separator  +  "clusters" + File.separator  + clusterName + File.separator + "config-bspace.xml" ;
		}
		BSpaceMigrationConfigContentHandler handler = new BSpaceMigrationConfigContentHandler();
		schemaName = handler.getSchemaName(configFile);
		MigrationLogger.logp(Level.FINE,SRC_CLASS,"getSchemaName","schemaName="+schemaName);
		MigrationLogger.exiting(SRC_CLASS, "getSchemaName");
		return schemaName;
	}
	
	private void addDeploymentTargetConfig(String cellName, ConfigScope scope, String appName, String jndiDataSourceName) throws MigrationException {
		scope.set(1, appName);
		String depTargets[] = scope.list("deployments");
		for (int j = 0; depTargets != null && j < depTargets.length; j++) {
			// deployment targets for the current app
			ConfigScope appScope = DatabaseUpgradeUtilities.createScope(1, DatabaseUpgradeUtilities.getCellName(), null, null, null); 
			appScope.set(1, appName + "/deployments/" + depTargets[j]);
			ConfigObject configObject = DatabaseUpgradeUtilities.getDocumentObjects(appScope, 1, "deployment.xml");
			List<ConfigObject> targets = configObject.getObjectList("deploymentTargets");
			for (ConfigObject target : targets) {
				boolean isCluster = false;
				// Resetting these fields keeps values from the previous target out of this
				// target's lookups and schema file path.
				clusterName = null;
				nodeName = null;
				serverName = null;
				// A target with a nodeName is treated as a server; any other target is treated as
				// a cluster, with node and server left null.
				if (target.isSet("nodeName")) {
					nodeName = target.getString("nodeName", null);
					serverName = target.getString("name", null);
					MigrationLogger.logp(Level.INFO,SRC_CLASS,"addDeploymentTargetConfig",appName + " is deployed on server " + serverName + " of node " + nodeName + ".");
				}
				else {
					clusterName = target.getString("name", null);
					isCluster = true;
					MigrationLogger.logp(Level.INFO,SRC_CLASS,"addDeploymentTargetConfig",appName + " is deployed on cluster " + clusterName + ".");
				}				
				String databaseName = DatabaseUpgradeUtilities.getDatabaseName(cellName, nodeName, serverName, clusterName, jndiDataSourceName);
				String providerType = DatabaseUpgradeUtilities.getProviderType(cellName , nodeName, serverName, clusterName, jndiDataSourceName);
				String schemaName = getSchemaName();				
				String authAlias = DatabaseUpgradeUtilities.getAuthDataAlias(cellName, nodeName, serverName, clusterName, jndiDataSourceName);		
				MigrationLogger.logp(Level.FINE,SRC_CLASS,"addDeploymentTargetConfig","authAlias = " + authAlias);
				String alias[] = DatabaseUpgradeUtilities.getUserNameForAlias(cellName, nodeName, serverName, clusterName, authAlias);
				
				DeploymentTargetConfig elem = new DeploymentTargetConfig();
				if (isCluster) {
					elem.setName(clusterName);
					elem.setType(DatabaseUpgradeHelper.TYPE.ServerCluster);
				} else {
					// For node n1 and server s1 the entry is named n1_s1.
					elem.setName(nodeName + "_" + serverName);
					elem.setType(DatabaseUpgradeHelper.TYPE.Server);
				}
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("schemaName", schemaName);
				map.put("databaseName", databaseName);
				// The user name is stored only when the alias lookup returns at least two
				// elements; element 0 is taken as the user.
				if (alias != null && alias.length > 1) {
					MigrationLogger.logp(Level.FINE,SRC_CLASS,"addDeploymentTargetConfig","Database user name = " + alias[0]);
				    map.put("databaseUser", alias[0]);
				}
   				elem.setPropertiesMap(map);
				elem.setProviderType(providerType);
				config.add(elem);
			}
		}
	}
	
}
