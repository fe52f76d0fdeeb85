/*
 * Runs examples/ant/build.xml in-process against the copied antForEachProfile sample and reads its
 * log for the profiles it visits, their order, the template chosen for each, and the managed nodes
 * each deployment manager merges. build() gathers INFO output and errors into one string and
 * appends FAILED with the message on a BuildException, so a test can check both a clean run and
 * the failure text. was.install.root points at the sample; the one test that switches it to a
 * second sample restores it in finally.
 */
package com.ibm.bspace.profilemigration.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sample;

class AntForEachProfileTest {

	/**
	 * Installation folder of the sample, also used to build the expected paths in the log.
	 */
	static Path was;

	@BeforeAll
	static void sample() throws Exception {
		was = Sample.copy("antForEachProfile").resolve("was");
		System.setProperty("was.install.root", was.toString());
	}

	/** Runs examples/ant/build.xml with the given user properties (name, value, ...); returns its log, ending with the failure if any. */
	static String build(String... properties) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		// Both streams write to one buffer, so messages and errors stay in the order they were
		// logged.
		logger.setOutputPrintStream(new PrintStream(out, true));
		logger.setErrorPrintStream(new PrintStream(out, true));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		Project project = new Project();
		project.addBuildListener(logger);
		project.init();
		// Properties come as name and value pairs; an odd count would throw
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < properties.length; i += 2) project.setUserProperty(properties[i], properties[i + 1]);
		try {
			// The build file path is taken relative to the working directory of the test run.
			ProjectHelper.configureProject(project, new File("examples/ant/build.xml"));
			project.executeTarget(project.getDefaultTarget());
		} catch (BuildException e) {
			// The log comes before the failure text, so the failure is always the end of the
			// string, as the endsWith check relies on.
			return out + "FAILED " + e.getMessage();
		}
		return out.toString();
	}

	@Test
	void runsEachProfileByNodeTypeAndMergesManagedNodes() {
		String log = build();
		int appSrv = log.indexOf("profileName=AppSrv01");
		int dmgr = log.indexOf("profileName=Dmgr01");
		// AppSrv01 must be logged and come before Dmgr01.
		assertTrue(0 <= appSrv && appSrv < dmgr, log);
		// node1 must be merged in the part of the log from Dmgr01 onward.
		assertTrue(log.substring(dmgr).contains("mergedNodes=node1"), log);
		assertTrue(log.contains("profilePath=" + was.resolveSibling("profile")), log);
		assertTrue(log.contains("was.root=" + was), log);
		assertFalse(log.contains("profileName=Custom01"), log);
		assertFalse(log.contains("FAILED"), log);
	}

	@Test
	void templatePatternSelectsOneTemplatePerProfile() {
		// With a pattern matching only .wbiserver templates, AppSrv01 is skipped and Dmgr01 gets
		// dmgr.wbiserver.
		String log = build("templatePattern", ".*\\.wbiserver");
		assertTrue(log.contains("Skipping profile 'AppSrv01'"), log);
		assertTrue(log.contains("templatePath=" + was.resolve("profileTemplates/dmgr.wbiserver")), log);
		assertFalse(log.contains("FAILED"), log);

		// Also matching default templates still handles Dmgr01, but the build fails on AppSrv01,
		// and that failure is the last thing logged.
		log = build("templatePattern", ".*/default.*|.*\\.wbiserver");
		assertTrue(log.contains("profileName=Dmgr01"), log);
		assertFalse(log.contains("profileName=AppSrv01"), log);
		assertTrue(log.endsWith("FAILED Error updating profile 'AppSrv01'."), log);
	}

	@Test
	void aRelativeScriptIsTakenFromTheBuildFilesFolder() {
		// With basedir set, the relative profile.script must be resolved against examples/ant and
		// still visit both profiles.
		String log = build("basedir", new File("examples/ant").getAbsolutePath(), "profile.script", "profile.xml");
		assertTrue(log.contains("profileName=AppSrv01") && log.contains("profileName=Dmgr01"), log);
	}

	@Test
	void aSecondDeploymentManagerGetsOnlyItsOwnNodes() throws Exception {
		// AppSrv01 as the deployment manager of cell2, which has no other node
		Path other = Sample.copy("antTwoManagers").resolve("was");
		// A DEPLOYMENT_MANAGER entry in node2's serverindex.xml makes AppSrv01 the manager of
		// cell2.
		Files.writeString(other.resolve("profiles/AppSrv01/config/cells/cell2/nodes/node2/serverindex.xml"), "<serverIndex><serverEntries serverType=\"DEPLOYMENT_MANAGER\"/></serverIndex>");
		System.setProperty("was.install.root", other.toString());
		try {
			String log = build();
			int dmgr = log.indexOf("profileName=Dmgr01");
			int appSrv = log.indexOf("profileName=AppSrv01");
			// Dmgr01 now runs first, and node1 is merged in its part of the log, before AppSrv01
			// starts.
			assertTrue(0 <= dmgr && dmgr < appSrv && log.substring(dmgr, appSrv).contains("mergedNodes=node1"), log);
			assertFalse(log.substring(appSrv).contains("mergedNodes=node1"), log);
		} finally {
			// Restores the first sample for the tests that run after this one.
			System.setProperty("was.install.root", was.toString());
		}
	}
}
