package com.ibm.bspace.profilemigration.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Sample;

class AntForEachProfileTest {

	static Path was;

	@BeforeAll
	static void sample() throws Exception {
		was = Sample.copy("antForEachProfile").resolve("was");
		System.setProperty("was.install.root", was.toString());
	}

	/** Runs examples/ant/build.xml; returns its log, ending with the failure if any. */
	static String build(String templatePattern) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(new PrintStream(out, true));
		logger.setErrorPrintStream(new PrintStream(out, true));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		Project project = new Project();
		project.addBuildListener(logger);
		project.init();
		if (null != templatePattern) project.setUserProperty("templatePattern", templatePattern);
		try {
			ProjectHelper.configureProject(project, new File("examples/ant/build.xml"));
			project.executeTarget(project.getDefaultTarget());
		} catch (BuildException e) {
			return out + "FAILED " + e.getMessage();
		}
		return out.toString();
	}

	@Test
	void runsEachProfileByNodeTypeAndMergesManagedNodes() {
		String log = build(null);
		int appSrv = log.indexOf("profileName=AppSrv01");
		int dmgr = log.indexOf("profileName=Dmgr01");
		assertTrue(0 <= appSrv && appSrv < dmgr, log);
		assertTrue(log.substring(dmgr).contains("mergedNodes=node1"), log);
		assertTrue(log.contains("profilePath=" + was.resolveSibling("profile")), log);
		assertTrue(log.contains("was.root=" + was), log);
		assertFalse(log.contains("profileName=Custom01"), log);
		assertFalse(log.contains("FAILED"), log);
	}

	@Test
	void templatePatternSelectsOneTemplatePerProfile() {
		String log = build(".*\\.wbiserver");
		assertTrue(log.contains("Skipping profile 'AppSrv01'"), log);
		assertTrue(log.contains("templatePath=" + was.resolve("profileTemplates/dmgr.wbiserver")), log);
		assertFalse(log.contains("FAILED"), log);

		log = build(".*/default.*|.*\\.wbiserver");
		assertTrue(log.contains("profileName=Dmgr01"), log);
		assertFalse(log.contains("profileName=AppSrv01"), log);
		assertTrue(log.endsWith("FAILED Error updating profile 'AppSrv01'."), log);
	}
}
