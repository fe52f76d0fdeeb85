/*
 * Stand-in for the application server's configuration object: an element of a configuration
 * document. Its attributes are the object's attributes, its child elements the objects it holds.
 */
package com.ibm.wsspi.runtime.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigObject {

	private final Element element;

	public ConfigObject(Element element) {
		this.element = element;
	}

	/**
	 * @return the objects held under that name (child elements of that tag), in document order
	 */
	public List<ConfigObject> getObjectList(String name) {
		List<ConfigObject> objects = new ArrayList<ConfigObject>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(((Element) child).getTagName())) {
				objects.add(new ConfigObject((Element) child));
			}
		}
		return objects;
	}

	public boolean isSet(String attribute) {
		return element.hasAttribute(attribute);
	}

	public String getString(String attribute, String defaultValue) {
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : defaultValue;
	}
}
