/*
 * Stand-in for the server's utility that runs other admin commands. Those commands belong to the
 * server and are not part of this project, so an invocation is printed (name, parameters and
 * target) and nothing else happens.
 */
package com.ibm.wbi.utils.configservice;

import com.ibm.websphere.management.Session;

import java.util.Map;
import java.util.TreeMap;

import javax.management.ObjectName;

public class WBIAdminCmdUtil {

	public static void invokeAdminCmd(String commandName, Map<String, String> parameters, Session session) throws WBIConfigException {
		invokeAdminCmd(commandName, parameters, null, session);
	}

	public static void invokeAdminCmd(String commandName, Map<String, String> parameters, ObjectName target, Session session) throws WBIConfigException {
		System.out.println("invokeAdminCmd " + commandName + " " + new TreeMap<String, String>(parameters) + (target == null ? "" : " target=" + target));
	}
}
