/*
 * Stand-in for the server's configuration utilities: queries and changes on the config objects of
 * a session's repository (see Session).
 */
package com.ibm.wbi.utils.configservice;

import com.ibm.websphere.management.Session;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WBIConfigServiceHelper {

	public static String getCellName(Session session) throws WBIConfigException {
		return getAttribute(session, getCellScope(session), "name");
	}

	public static String createServerContextURI(String cell, String node, String server) {
		return "cells/" + cell + "/nodes/" + node + "/servers/" + server;
	}

	public static String createClusterContextURI(String cell, String cluster) {
		return "cells/" + cell + "/clusters/" + cluster;
	}

	public static String getTargetMapping(Session session, String cluster) throws WBIConfigException {
		return "WebSphere:cell=" + getCellName(session) + ",cluster=" + cluster;
	}

	public static String getTargetMapping(Session session, String node, String server) throws WBIConfigException {
		return "WebSphere:cell=" + getCellName(session) + ",node=" + node + ",server=" + server;
	}

	public static ObjectName getCellScope(Session session) throws WBIConfigException {
		return session.getObjectName(session.getDocument().getDocumentElement());
	}

	/**
	 * @return the node, or null when the cell has none of that name
	 */
	public static ObjectName getNodeScope(Session session, String node) throws WBIConfigException {
		return findByAttribute(session, getCellScope(session), "Node", "name", node);
	}

	/**
	 * @return the server, or null when the node or the server is not there
	 */
	public static ObjectName getServerScope(Session session, String node, String server) throws WBIConfigException {
		ObjectName nodeScope = getNodeScope(session, node);
		return nodeScope == null ? null : findByAttribute(session, nodeScope, "Server", "name", server);
	}

	/**
	 * @return the objects of that type anywhere under the scope, in document order
	 */
	public static ObjectName[] queryObject(Session session, ObjectName scope, String type) throws WBIConfigException {
		NodeList found = getElement(session, scope).getElementsByTagName(type);
		ObjectName[] names = new ObjectName[found.getLength()];
		for (int i = 0; i < names.length; i++) {
			names[i] = session.getObjectName((Element) found.item(i));
		}
		return names;
	}

	/**
	 * @return the attribute's value, or null when it is not set
	 */
	public static String getAttribute(Session session, ObjectName object, String name) throws WBIConfigException {
		Element element = getElement(session, object);
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * Adds a new object of the type to the parent. The relation is the parent's attribute that
	 * holds such objects; in the repository file they are simply its child elements.
	 */
	public static ObjectName createConfigData(Session session, ObjectName parent, String relation, String type, AttributeList attributes) throws WBIConfigException {
		Element element = session.getDocument().createElement(type);
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.get(i);
			element.setAttribute(attribute.getName(), String.valueOf(attribute.getValue()));
		}
		getElement(session, parent).appendChild(element);
		return session.getObjectName(element);
	}

	static ObjectName findByAttribute(Session session, ObjectName scope, String type, String attribute, String value) throws WBIConfigException {
		ObjectName[] objects = queryObject(session, scope, type);
		for (int i = 0; i < objects.length; i++) {
			if (value != null && value.equals(getAttribute(session, objects[i], attribute))) {
				return objects[i];
			}
		}
		return null;
	}

	private static Element getElement(Session session, ObjectName object) throws WBIConfigException {
		Element element = session.getElement(object);
		if (element == null) {
			throw new WBIConfigException("No config object " + object);
		}
		return element;
	}
}
