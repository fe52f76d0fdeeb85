/*
 * Stand-in for the profile-migration tool's utilities.
 */
package com.ibm.wbicore.migration.common;

import com.ibm.wsspi.migration.transform.DocumentTransform;

import java.io.File;

public class Utilities {

	/**
	 * The transform will copy the document from its old folder to its new one.
	 */
	public static void addCopyMapping(DocumentTransform transform, String document) {
		transform.addCopyMapping(document);
	}

	/**
	 * @return &lt;installRoot&gt;/profiles/&lt;profileName&gt;
	 */
	public static String getProfileDirectoryByName(String installRoot, String profileName) {
		return new File(new File(installRoot, "profiles"), profileName).getPath();
	}
}
