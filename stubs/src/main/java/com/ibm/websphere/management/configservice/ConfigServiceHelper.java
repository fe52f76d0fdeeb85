/*
 * Stand-in for the application server's configuration service helper.
 */
package com.ibm.websphere.management.configservice;

import javax.management.Attribute;
import javax.management.AttributeList;

public class ConfigServiceHelper {

	/**
	 * Puts name=value into the list, replacing an attribute of that name.
	 */
	public static void setAttributeValue(AttributeList attributes, String name, Object value) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((Attribute) attributes.get(i)).getName().equals(name)) {
				attributes.remove(i);
				break;
			}
		}
		attributes.add(new Attribute(name, value));
	}
}
