/*
 * Checks ProfileHelper on the profileHelper sample: the node type read from each profile's server
 * index, and which profiles a deployment manager manages.
 */
package com.ibm.bspace.profilemigration.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sample;

class ProfileHelperTest {

	static Path sample;

	@BeforeAll
	static void sample() throws Exception {
		sample = Sample.copy("profileHelper");
	}

	/**
	 * The path is relative to the sample root, and the helper is given its config folder.
	 */
	static ProfileHelper profile(String path) throws Exception {
		return new ProfileHelper(sample.resolve("was").toString(), sample.resolve(path).resolve("config").toString());
	}

	@Test
	void nodeTypeComesFromServerIndex() throws Exception {
		assertEquals("dmgr", profile("profile").getNodeType());
		assertEquals("managed", profile("was/profiles/Custom01").getNodeType());
		assertEquals("unmanaged", profile("was/profiles/AppSrv01").getNodeType());
	}

	@Test
	void deploymentManagerManagesOnlyNodesOfItsCell() throws Exception {
		ProfileHelper dmgr = profile("profile");
		ProfileHelper custom = profile("was/profiles/Custom01");
		// The manager manages Custom01 but not the unmanaged AppSrv01 or itself, and a managed
		// node manages no one.
		assertTrue(dmgr.manages(custom));
		assertFalse(dmgr.manages(profile("was/profiles/AppSrv01")));
		assertFalse(dmgr.manages(dmgr));
		assertFalse(custom.manages(dmgr));
	}
}
