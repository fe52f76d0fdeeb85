/*
 * Stand-in for the profile-migration tool's product image: an installation and the profile
 * migrated from or to it.
 */
package com.ibm.wsspi.migration.utility;

import com.ibm.wsspi.migration.document.DocumentCollection;
import com.ibm.wsspi.profile.registry.Profile;

import java.io.File;

public class ProductImage {

	private final DocumentCollection installation;
	private final Profile profile;

	public ProductImage(File installRoot, Profile profile) {
		this.installation = new DocumentCollection(installRoot);
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}

	/**
	 * @return the installation's folder
	 */
	public DocumentCollection getDocumentCollection() {
		return installation;
	}
}
