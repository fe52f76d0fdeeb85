/*
 * Stand-in for the application server's configuration session (the server is not part of this
 * project). The cell's configuration is the file <profile>/config/repository.xml: each element is
 * a config object, its tag the object's type, its attributes the object's attributes, its child
 * elements the objects it contains. The session holds the loaded document, names each element
 * with an ObjectName, and save() writes the document back.
 */
package com.ibm.websphere.management;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Session {

	private final File configRoot;
	private final File repositoryFile;
	private final Document document;
	private final Map<Element, ObjectName> names = new HashMap<Element, ObjectName>();
	private final Map<ObjectName, Element> elements = new HashMap<ObjectName, Element>();

	public Session(String profileRoot) throws IOException {
		configRoot = new File(profileRoot, "config");
		repositoryFile = new File(configRoot, "repository.xml");
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repositoryFile);
		} catch (Exception e) {
			throw new IOException("Cannot read " + repositoryFile + ": " + e.getMessage(), e);
		}
		removeWhitespace(document.getDocumentElement());
	}

	/**
	 * The folder of the profile's configuration documents, the root of its workspace.
	 */
	public File getConfigRoot() {
		return configRoot;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The name of a config object; the same element always gets the same name.
	 */
	public ObjectName getObjectName(Element element) {
		ObjectName name = names.get(element);
		if (name == null) {
			try {
				name = new ObjectName("WebSphere:type=" + element.getTagName() + ",id=" + names.size());
			} catch (MalformedObjectNameException e) {
				throw new IllegalArgumentException(e);
			}
			names.put(element, name);
			elements.put(name, element);
		}
		return name;
	}

	/**
	 * The config object of a name, or null when the name is unknown or the object was deleted.
	 */
	public Element getElement(ObjectName name) {
		Element element = name == null ? null : elements.get(name);
		if (element != null && element.getParentNode() == null) {
			return null;
		}
		return element;
	}

	public void save() throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(repositoryFile));
		} catch (Exception e) {
			throw new IOException("Cannot write " + repositoryFile + ": " + e.getMessage(), e);
		}
	}

	// whitespace between elements is dropped on load, so save() indents the document evenly
	private static void removeWhitespace(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
				node.removeChild(child);
			} else {
				removeWhitespace(child);
			}
			child = next;
		}
	}
}
