/*
 * Stand-in for the profile-migration tool's document transform: it pairs a folder of the old side
 * with the same folder of the new side. complete() copies each mapped document from the old
 * folder to the new one (making folders, replacing an existing file; a document the old folder
 * lacks is skipped), then completes the child transforms.
 */
package com.ibm.wsspi.migration.transform;

import com.ibm.wsspi.migration.document.DocumentCollection;
import com.ibm.wsspi.migration.document.exceptions.NotFoundException;
import com.ibm.wsspi.migration.utility.Scenario;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DocumentTransform {

	private final Scenario scenario;
	private final DocumentCollection oldCollection;
	private final DocumentCollection newCollection;
	private final List<String> copyMappings = new ArrayList<String>();
	private final Map<String, DocumentTransform> children = new LinkedHashMap<String, DocumentTransform>();

	/**
	 * @param parent the enclosing transform, null for a root
	 */
	public DocumentTransform(Scenario scenario, DocumentCollection oldCollection, DocumentCollection newCollection, DocumentTransform parent) {
		this.scenario = scenario;
		this.oldCollection = oldCollection;
		this.newCollection = newCollection;
	}

	/**
	 * @return the transform of the sub-folder of that name (the same one on each call)
	 * @throws NotFoundException when the old folder has no such sub-folder
	 */
	public DocumentTransform getChild(String name) throws NotFoundException {
		DocumentTransform child = children.get(name);
		if (child == null) {
			DocumentCollection oldChild = oldCollection.getChild(name);
			if (oldChild == null) {
				throw new NotFoundException(new File(oldCollection.getFolder(), name).getPath());
			}
			child = new DocumentTransform(scenario, oldChild, new DocumentCollection(new File(newCollection.getFolder(), name)), this);
			children.put(name, child);
		}
		return child;
	}

	/**
	 * @return the transforms of the old folder's sub-folders, sorted by name
	 */
	public Vector<DocumentTransform> getChildren() throws NotFoundException {
		Vector<DocumentTransform> result = new Vector<DocumentTransform>();
		DocumentCollection[] oldChildren = oldCollection.getChildren();
		for (int i = 0; i < oldChildren.length; i++) {
			result.add(getChild(oldChildren[i].getFolder().getName()));
		}
		return result;
	}

	public void addCopyMapping(String document) {
		copyMappings.add(document);
	}

	public void complete() throws Exception {
		for (int i = 0; i < copyMappings.size(); i++) {
			File from = new File(oldCollection.getFolder(), copyMappings.get(i));
			File to = new File(newCollection.getFolder(), copyMappings.get(i));
			if (from.isFile()) {
				to.getParentFile().mkdirs();
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("copied " + shown(from) + " -> " + shown(to));
			}
		}
		List<DocumentTransform> list = new ArrayList<DocumentTransform>(children.values());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).complete();
		}
	}

	// relative to the working folder when inside it, for short output lines
	private static String shown(File file) {
		Path here = Paths.get("").toAbsolutePath();
		Path path = file.toPath().toAbsolutePath().normalize();
		return path.startsWith(here) ? here.relativize(path).toString() : path.toString();
	}
}
