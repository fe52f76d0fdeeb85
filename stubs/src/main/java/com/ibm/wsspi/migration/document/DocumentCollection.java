/*
 * Stand-in for the profile-migration tool's document collection (the tool is not part of this
 * project): a folder of an installation or a profile. Its documents are its files, its child
 * collections its sub-folders.
 */
package com.ibm.wsspi.migration.document;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentCollection {

	private final File folder;

	public DocumentCollection(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	/**
	 * @return the sub-folder of that name, or null when there is none
	 */
	public DocumentCollection getChild(String name) {
		File child = new File(folder, name);
		return child.isDirectory() ? new DocumentCollection(child) : null;
	}

	/**
	 * @return the sub-folders, sorted by name; none when the folder is missing
	 */
	public DocumentCollection[] getChildren() {
		List<DocumentCollection> children = new ArrayList<DocumentCollection>();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					children.add(new DocumentCollection(files[i]));
				}
			}
		}
		return children.toArray(new DocumentCollection[children.size()]);
	}

	public URL getAbsoluteUrl() throws MalformedURLException {
		return folder.getAbsoluteFile().toURI().toURL();
	}

	/**
	 * The tool's URL through a path variable; the stand-in has none.
	 */
	public URL getAliasUrl() {
		return null;
	}
}
