/*
 * Stand-in for the server's data source utilities over a session's repository (see Session). The
 * resource properties of a data source (databaseName, driverType, URL, ...) are attributes of its
 * DataSource element.
 */
package com.ibm.wbi.utils.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.exception.ConfigServiceException;

import javax.management.ObjectName;

public class WBIConfigDatasourceHelper {

	/**
	 * @param scope "Node=n:Server=s" or "Cluster=c"
	 * @return the data source of that JNDI name in the scope, or null when there is none
	 */
	public static ObjectName getDataSourcebyJndiName(Session session, String scope, String jndiName) throws WBIConfigException {
		ObjectName scopeObject = null;
		if (scope.startsWith("Cluster=")) {
			scopeObject = WBIConfigServiceHelper.findByAttribute(session, WBIConfigServiceHelper.getCellScope(session), "ServerCluster", "name", scope.substring("Cluster=".length()));
		} else if (scope.startsWith("Node=") && scope.indexOf(":Server=") != -1) {
			int serverAt = scope.indexOf(":Server=");
			scopeObject = WBIConfigServiceHelper.getServerScope(session, scope.substring("Node=".length(), serverAt), scope.substring(serverAt + ":Server=".length()));
		}
		if (scopeObject == null) {
			return null;
		}
		return WBIConfigServiceHelper.findByAttribute(session, scopeObject, "DataSource", "jndiName", jndiName);
	}

	/**
	 * @return the providerType of the JDBC provider that holds the data source
	 */
	public static String getProviderTypeForDS(Session session, ObjectName dataSource) throws WBIConfigException {
		try {
			ObjectName[] parents = ConfigServiceFactory.getConfigService().getRelationship(session, dataSource, "parent");
			return parents.length == 0 ? null : WBIConfigServiceHelper.getAttribute(session, parents[0], "providerType");
		} catch (ConfigServiceException e) {
			throw new WBIConfigException(e);
		}
	}

	public static String getHelperClassForDS(Session session, ObjectName dataSource) throws WBIConfigException {
		return WBIConfigServiceHelper.getAttribute(session, dataSource, "datasourceHelperClassname");
	}

	public static String getDatasourceProperty(Session session, ObjectName dataSource, String property) throws WBIConfigException {
		return WBIConfigServiceHelper.getAttribute(session, dataSource, property);
	}

	public static String getAuthAliasForDS(Session session, ObjectName dataSource) throws WBIConfigException {
		return WBIConfigServiceHelper.getAttribute(session, dataSource, "authDataAlias");
	}
}
