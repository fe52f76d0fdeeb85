/*
 * Stand-in for the application server's configuration scope, as the profile-migration tool builds
 * it over a profile: a folder of the profile's configuration (a cell, node, server or cluster
 * folder), narrowed to an application's folder by set().
 */
package com.ibm.wsspi.runtime.config;

import com.ibm.wsspi.migration.document.DocumentCollection;

import java.io.File;

public class ConfigScope {

	/** the level of set(): an application, or a path inside an application's folder */
	public static final int APPLICATION = 1;

	private final File scopeFolder;
	private File folder;

	public ConfigScope(File scopeFolder) {
		this.scopeFolder = scopeFolder;
		this.folder = scopeFolder;
	}

	public File getFolder() {
		return folder;
	}

	/**
	 * Narrows the scope to &lt;scope folder&gt;/applications/&lt;path&gt;.
	 */
	public void set(int level, String path) {
		if (level != APPLICATION) {
			throw new IllegalArgumentException("Unknown scope level " + level);
		}
		folder = new File(new File(scopeFolder, "applications"), path);
	}

	/**
	 * @return the names of the sub-folders of &lt;folder&gt;/&lt;name&gt;, sorted; null when it is missing
	 */
	public String[] list(String name) {
		File listed = new File(folder, name);
		if (!listed.isDirectory()) {
			return null;
		}
		DocumentCollection[] children = new DocumentCollection(listed).getChildren();
		String[] names = new String[children.length];
		for (int i = 0; i < children.length; i++) {
			names[i] = children[i].getFolder().getName();
		}
		return names;
	}
}
