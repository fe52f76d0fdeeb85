/*
 * Stand-in for the application server's profile registry entry, as the profile-migration tool
 * hands it on: a profile folder, and whether the profile is a deployment manager.
 */
package com.ibm.wsspi.profile.registry;

import com.ibm.wsspi.migration.document.DocumentCollection;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Profile {

	private final DocumentCollection collection;
	private final boolean deploymentManager;

	public Profile(File folder, boolean deploymentManager) {
		this.collection = new DocumentCollection(folder);
		this.deploymentManager = deploymentManager;
	}

	public DocumentCollection getDocumentCollection() {
		return collection;
	}

	public boolean isDeploymentManager() {
		return deploymentManager;
	}

	public URL getAbsoluteUrl() throws MalformedURLException {
		return collection.getAbsoluteUrl();
	}

	public URL getAliasUrl() {
		return collection.getAliasUrl();
	}
}
