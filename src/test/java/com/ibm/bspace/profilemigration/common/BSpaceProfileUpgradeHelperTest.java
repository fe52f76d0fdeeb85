/*
 * Tests BSpaceProfileUpgradeHelper, built from the sample's was folder, its profile config folder
 * and a migration folder. assertScripts calls getNextJythonScript until it returns an empty string
 * and compares the scripts, in order, with canonical paths under
 * was/BusinessSpace/upgrade/scripts. The node name, node type and profile type are read from the
 * same helper, and the profile type is checked against several profile registries.
 */
package com.ibm.bspace.profilemigration.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Sample;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BSpaceProfileUpgradeHelperTest {

	static Path root;

	@BeforeAll
	static void installation() throws Exception {
		root = Sample.copy("profilehelper");
		System.setProperty("was.install.root", root.resolve("was").toString());
	}

	/**
	 * The helper gets the was folder, the config folder under profile, and the given migration
	 * folder, which may be null.
	 */
	static BSpaceProfileUpgradeHelper helper(Path root, String migrationDir) {
		return new BSpaceProfileUpgradeHelper(root.resolve("was").toString(), root.resolve("profile/config").toString(), migrationDir);
	}

	static void assertScripts(BSpaceProfileUpgradeHelper helper, String... names) throws Exception {
		List<String> expected = new ArrayList<String>();
		for (String name : names) {
			expected.add(new File(root.resolve("was/BusinessSpace/upgrade/scripts").toFile(), name).getCanonicalPath());
		}
		List<String> found = new ArrayList<String>();
		// Stops at the first empty string, which marks the end of the list.
		for (String script = helper.getNextJythonScript(); !script.isEmpty(); script = helper.getNextJythonScript()) {
			found.add(script);
		}
		assertEquals(expected, found);
	}

	@Test
	void scriptsAndNodeOfTheNewProfile() throws Exception {
		BSpaceProfileUpgradeHelper helper = helper(root, root.resolve("backup").toString());
		assertScripts(helper, "migrateWidgets.py", "migrateDatabase.py");
		// Once the list is used up, further calls keep returning an empty string.
		assertEquals("", helper.getNextJythonScript());
		assertEquals("dmgr", helper.getNodeType());
		assertEquals("dmgrNode", helper.getNodeName());
		assertEquals("WPS", helper.getProfileType());
	}

	@Test
	void upgradeListsWhenNoMigrationFolderIsGiven() throws Exception {
		// A null or empty migration folder both give only upgradeProfile.py.
		assertScripts(helper(root, null), "upgradeProfile.py");
		assertScripts(helper(root, ""), "upgradeProfile.py");
	}

	@Test
	void profileTypeFromTemplatesWbiThenEsbThenBpc() throws Exception {
		Path other = Sample.copy("profiletypes");
		// Each case gives the expected type, the profile's template, then its augmentor templates;
		// for example, default.bpc with default.esbserver gives ESB, and default alone gives WAS.
		String[][] cases = { { "WPS", "management", "dmgr.esbserver", "dmgr.wbiserver" }, { "ESB", "default.bpc", "default.esbserver" },
				{ "BPC", "default", "default.bfm" }, { "WAS", "default" } };
		for (String[] c : cases) {
			StringBuilder registry = new StringBuilder("<profiles><profile name=\"Dmgr01\" path=\"../profile\" template=\"profileTemplates/" + c[1] + "\">");
			for (int i = 2; i < c.length; i++) {
				registry.append("<augmentor template=\"profileTemplates/" + c[i] + "\"/>");
			}
			// The registry is rewritten for each case, so every helper reads only that case's
			// profile.
			Files.writeString(other.resolve("was/properties/profileRegistry.xml"), registry + "</profile></profiles>");
			assertEquals(c[0], helper(other, "").getProfileType(), c[1]);
		}
	}
}
