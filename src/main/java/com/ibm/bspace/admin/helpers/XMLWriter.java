/*
 * Serializes a DOM document to the local file that an EMF file URI names, through a JAXP
 * transformer made without a stylesheet, so the tree is written unchanged;
 * BSpaceAdminHelper.addEntriesInWidgetUrlMap saves the merged widget map with it.
 */
package com.ibm.bspace.admin.helpers;

import com.ibm.bspace.admin.BSpaceConfigException;

import java.io.File;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.common.util.URI;
import org.w3c.dom.Document;

/**
 * Writes a DOM document to a file.
 */
public class XMLWriter {

	public static void save(Document document, URI uri) throws BSpaceConfigException {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(uri.toFileString())));
		} catch (TransformerException e) {
			// Any transform failure is rethrown as the checked BSpaceConfigException, naming the
			// file and keeping the cause.
			throw new BSpaceConfigException("Cannot save " + uri.toFileString(), e);
		}
	}
}
