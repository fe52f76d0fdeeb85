/*
 * Stand-in for the profile-migration tool's utilities that read the source profile
 * (<sourceInstallRoot>/profiles/<sourceProfileName>, system properties). Configuration documents
 * are read from its config folder; cell, data sources and authentication aliases from its
 * configuration repository config/repository.xml, through the admin stand-in (Session and the
 * WBIConfig helpers). The repository holds one cell, so the cell arguments are not read.
 */
package com.ibm.wbicore.migration.common;

import com.ibm.wbi.utils.configservice.WBIConfigAuthAliasHelper;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.wbicore.migration.MigrationException;
import com.ibm.websphere.management.Session;
import com.ibm.wsspi.runtime.config.ConfigObject;
import com.ibm.wsspi.runtime.config.ConfigScope;

import java.io.File;
import java.io.IOException;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

public class DatabaseUpgradeUtilities {

	public static String getCellName() throws MigrationException {
		try {
			return WBIConfigServiceHelper.getCellName(session());
		} catch (WBIConfigException e) {
			throw new MigrationException(e.getMessage(), e);
		}
	}

	/**
	 * @param type the scope's kind; the folder follows from the names given (a cluster, a node
	 *            and maybe its server, or else the cell)
	 */
	public static ConfigScope createScope(int type, String cell, String node, String server, String cluster) {
		File folder = new File(new File(profileRoot(), "config/cells"), cell);
		if (cluster != null) {
			folder = new File(new File(folder, "clusters"), cluster);
		} else if (node != null) {
			folder = new File(new File(folder, "nodes"), node);
			if (server != null) {
				folder = new File(new File(folder, "servers"), server);
			}
		}
		return new ConfigScope(folder);
	}

	/**
	 * @return the root object of the scope's document
	 */
	public static ConfigObject getDocumentObjects(ConfigScope scope, int level, String document) throws MigrationException {
		File file = new File(scope.getFolder(), document);
		try {
			return new ConfigObject(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		} catch (Exception e) {
			throw new MigrationException("Cannot read " + file, e);
		}
	}

	/**
	 * The data source lookups below take the node and server of a server, or the cluster, and
	 * give null when the target has no data source of that JNDI name.
	 */
	public static String getDatabaseName(String cell, String node, String server, String cluster, String jndiName) throws MigrationException {
		return getDataSourceValue(node, server, cluster, jndiName, "databaseName");
	}

	public static String getProviderType(String cell, String node, String server, String cluster, String jndiName) throws MigrationException {
		return getDataSourceValue(node, server, cluster, jndiName, "providerType");
	}

	public static String getAuthDataAlias(String cell, String node, String server, String cluster, String jndiName) throws MigrationException {
		return getDataSourceValue(node, server, cluster, jndiName, "authDataAlias");
	}

	/**
	 * @return {userId, password} of the alias, or null when the cell has no such alias
	 */
	public static String[] getUserNameForAlias(String cell, String node, String server, String cluster, String alias) throws MigrationException {
		try {
			Session session = session();
			ObjectName authData = WBIConfigAuthAliasHelper.getAuthAlias(session, alias);
			if (authData == null) {
				return null;
			}
			return new String[] { WBIConfigServiceHelper.getAttribute(session, authData, "userId"), WBIConfigServiceHelper.getAttribute(session, authData, "password") };
		} catch (WBIConfigException e) {
			throw new MigrationException(e.getMessage(), e);
		}
	}

	private static String getDataSourceValue(String node, String server, String cluster, String jndiName, String name) throws MigrationException {
		try {
			Session session = session();
			String scope = cluster != null ? "Cluster=" + cluster : "Node=" + node + ":Server=" + server;
			ObjectName dataSource = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, scope, jndiName);
			if (dataSource == null) {
				return null;
			}
			if (name.equals("providerType")) {
				return WBIConfigDatasourceHelper.getProviderTypeForDS(session, dataSource);
			}
			if (name.equals("authDataAlias")) {
				return WBIConfigDatasourceHelper.getAuthAliasForDS(session, dataSource);
			}
			return WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSource, name);
		} catch (WBIConfigException e) {
			throw new MigrationException(e.getMessage(), e);
		}
	}

	private static String profileRoot() {
		return Utilities.getProfileDirectoryByName(System.getProperty("sourceInstallRoot"), System.getProperty("sourceProfileName"));
	}

	private static Session session() throws MigrationException {
		try {
			return new Session(profileRoot());
		} catch (IOException e) {
			throw new MigrationException(e.getMessage(), e);
		}
	}
}
