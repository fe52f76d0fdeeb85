/*
 * Stand-in for the server's authentication alias utilities over a session's repository.
 */
package com.ibm.wbi.utils.configservice;

import com.ibm.websphere.management.Session;

import javax.management.ObjectName;

public class WBIConfigAuthAliasHelper {

	/**
	 * @return the JAASAuthData of the cell with that alias, or null when there is none
	 */
	public static ObjectName getAuthAlias(Session session, String alias) throws WBIConfigException {
		return WBIConfigServiceHelper.findByAttribute(session, WBIConfigServiceHelper.getCellScope(session), "JAASAuthData", "alias", alias);
	}
}
