/*
 * Stand-in for the application server's configuration service factory. Its one ConfigService
 * works on the repository document held by the session it is given.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Hands out one shared ConfigService that reads and edits the session's repository DOM directly:
 * attributes are element attributes, child objects are child elements returned as lists of their
 * attributes, list values are stored joined with ';', and deletion detaches the element, so later
 * lookups of its name fail.
 */
public class ConfigServiceFactory {

	private static final ConfigService configService = new RepositoryConfigService();

	public static ConfigService getConfigService() {
		return configService;
	}

	private static class RepositoryConfigService implements ConfigService {

		public Object getAttribute(Session session, ObjectName object, String name) throws ConfigServiceException {
			Element element = getElement(session, object);
			if (element.hasAttribute(name)) {
				return element.getAttribute(name);
			}
			ArrayList<AttributeList> children = new ArrayList<AttributeList>();
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
					AttributeList attributes = new AttributeList();
					NamedNodeMap map = child.getAttributes();
					for (int i = 0; i < map.getLength(); i++) {
						attributes.add(new Attribute(map.item(i).getNodeName(), map.item(i).getNodeValue()));
					}
					children.add(attributes);
				}
			}
			return children;
		}

		public void setAttributes(Session session, ObjectName object, AttributeList attributes) throws ConfigServiceException {
			Element element = getElement(session, object);
			for (int i = 0; i < attributes.size(); i++) {
				Attribute attribute = (Attribute) attributes.get(i);
				Object value = attribute.getValue();
				if (value instanceof List) {
					StringBuffer joined = new StringBuffer();
					List<?> list = (List<?>) value;
					for (int j = 0; j < list.size(); j++) {
						if (j > 0) {
							joined.append(";");
						}
						joined.append(list.get(j));
					}
					value = joined;
				}
				element.setAttribute(attribute.getName(), String.valueOf(value));
			}
		}

		public ObjectName[] getRelationship(Session session, ObjectName object, String relationship) throws ConfigServiceException {
			if (!"parent".equals(relationship)) {
				throw new ConfigServiceException("Unknown relationship " + relationship);
			}
			Node parent = getElement(session, object).getParentNode();
			if (parent.getNodeType() != Node.ELEMENT_NODE) {
				return new ObjectName[0];
			}
			return new ObjectName[] { session.getObjectName((Element) parent) };
		}

		public void deleteConfigData(Session session, ObjectName object) throws ConfigServiceException {
			Element element = getElement(session, object);
			element.getParentNode().removeChild(element);
		}

		private Element getElement(Session session, ObjectName object) throws ConfigServiceException {
			Element element = session.getElement(object);
			if (element == null) {
				throw new ConfigServiceException("No config object " + object);
			}
			return element;
		}
	}
}
