/*
 * Exercises the updateBusinessSpaceRuntimeForMigration admin task against one copy of the
 * "runtime" sample, made once for the class and reached through the was.install.root and
 * user.install.root system properties. Each test runs the task through Sample.runAdminTask with a
 * source version (v6, v70 or v75) and a server or cluster target. It then checks the files under
 * BusinessSpace/<target>/mm.runtime.prof, the admin commands the task printed, and configuration
 * objects read back through WBIConfigServiceHelper. The static helpers at the end load a target's
 * properties file and list the cell's deployments and host aliases. All tests share the one copy,
 * so files written by one test stay on disk for the tests after it.
 */
package com.ibm.bspace.profilemigration.admintasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;

import host.AdminTask;
import host.Sample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class BSpaceMigrationUpdateRuntimeTaskTest {

	/**
	 * Roots of the copied installation and profile, set once in sample() and used to build every
	 * expected path.
	 */
	static Path was;
	static Path profile;

	@BeforeAll
	static void sample() throws Exception {
		// The task under test is pointed at this copy only through the two system properties set
		// below.
		Path copy = Sample.copy("runtime");
		was = copy.resolve("was");
		profile = copy.resolve("profile");
		System.setProperty("was.install.root", was.toString());
		System.setProperty("user.install.root", profile.toString());
	}

	@Test
	void version6CarriesTheLockdownOfTheServerOrOfAWholeCluster() throws Exception {
		// With v6 and a node and server, the server's lock-down must appear as
		// com.ibm.mashups.lockeddown=true and be applied by an updatePropertyConfig command in the
		// printed output.
		String printed = Sample.runAdminTask(new Session(profile.toString()), "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v6", "-nodeName", "node1", "-serverName", "server1");
		assertEquals("true", config("node1/server1", "ConfigService.properties").getProperty("com.ibm.mashups.lockeddown"));
		assertTrue(printed.contains("invokeAdminCmd updatePropertyConfig"), printed);

		// an empty cluster name with a node and a server is that server
		Path serverConfig = profile.resolve("BusinessSpace/node1/server1/mm.runtime.prof/config/ConfigService.properties");
		// Resets the flag to false first, so the next run has to set it back to true; without
		// this, the assertion would pass on what the first run left behind.
		Files.writeString(serverConfig, Files.readString(serverConfig).replace("lockeddown=true", "lockeddown=false"));
		Sample.runAdminTask(new Session(profile.toString()), "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v6", "-clusterName", "", "-nodeName", "node1", "-serverName", "server1");
		assertEquals("true", config("node1/server1", "ConfigService.properties").getProperty("com.ibm.mashups.lockeddown"));

		// member2 is not locked down, so the cluster is not
		printed = Sample.runAdminTask(new Session(profile.toString()), "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v6", "-clusterName", "cluster1");
		assertEquals("false", config("cluster1", "ConfigService.properties").getProperty("com.ibm.mashups.lockeddown"));
		// Nothing is printed when the cluster stays unlocked, so no property update was issued for
		// it.
		assertEquals("", printed);

		// One session is kept, so the change made to member2 below is seen by the task run in that
		// same session.
		Session session = new Session(profile.toString());
		// Looks up member2 on node2. Its first environment element is set to true, and with that
		// the whole cluster is expected to come out locked down.
		ObjectName member2 = WBIConfigServiceHelper.getServerScope(session, "node2", "member2");
		((Element) session.getElement(member2).getElementsByTagName("environment").item(0)).setAttribute("value", "true");
		Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v6", "-clusterName", "cluster1");
		assertEquals("true", config("cluster1", "ConfigService.properties").getProperty("com.ibm.mashups.lockeddown"));
	}

	@Test
	void version75ReplacesTheApplications() throws Exception {
		// Collects the messages logged under the task's name, so the end of the test can check
		// that no wrong-source-version error was logged.
		List<String> traced = Sample.traced("BSpaceMigrationUpdateRuntimeTask");
		Session session = new Session(profile.toString());
		String printed = Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v75", "-nodeName", "node1", "-serverName", "server1");
		// After v75 only one Deployment is left in the cell, and the two ears are deployed again
		// from the new installation's installableApps/BusinessSpace.
		assertEquals(List.of("BSpaceManager_node1_server1"), deployments(session));
		assertTrue(printed.contains("earFileName=" + was.resolve("installableApps/BusinessSpace/BSpaceManager.ear")), printed);
		assertTrue(printed.contains("earFileName=" + was.resolve("installableApps/BusinessSpace/BSpaceWidgets.ear")), printed);
		// Splitting on the command text gives one more piece than there are occurrences, so
		// subtracting one counts the deployMashupsEAR calls: two, one per ear.
		assertEquals(2, printed.split("invokeAdminCmd deployMashupsEAR").length - 1);
		assertFalse(traced.contains("SEVERE The source version is incorrect!"), traced.toString());
	}

	@Test
	void version70MigratesTheWholeServerRuntime() throws Exception {
		Session session = new Session(profile.toString());
		String printed = Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-nodeName", "node1", "-serverName", "server1");
		Path prof = profile.resolve("BusinessSpace/node1/server1/mm.runtime.prof");
		// The previous ContextMenu.xml, version 1, is kept under temp/BusinessSpace, while the
		// profile itself gets version 2.
		assertEquals("<contextMenu version=\"1\"/>\n", Files.readString(profile.resolve("temp/BusinessSpace/node1/server1/mm.runtime.prof/ContextMenu_Provider/ContextMenu.xml")));
		assertEquals("<contextMenu version=\"2\"/>\n", Files.readString(prof.resolve("ContextMenu_Provider/ContextMenu.xml")));

		String proxy = Files.readString(prof.resolve("config/proxy-config.xml"));
		// The migrated proxy-config.xml must keep the value 30000 and the allow and deny patterns
		// of the old profile.
		assertTrue(proxy.contains("<proxy:value>30000</proxy:value>") && proxy.contains("<proxy:allow>10.1.*</proxy:allow>") && proxy.contains("<proxy:deny>10.2.*</proxy:deny>"), proxy);

		String urlMap = Files.readString(prof.resolve("config/widgetUrlMap.xml"));
		assertTrue(urlMap.contains("core.viewer") && urlMap.contains("custom.sales"), urlMap);
		// The first and last index of core.banner are equal only if it appears exactly once, so
		// the merged widget URL map holds custom.sales without a duplicated core entry.
		assertEquals(urlMap.indexOf("id=\"core.banner\""), urlMap.lastIndexOf("id=\"core.banner\""));

		Properties config = config("node1/server1", "ConfigService.properties");
		assertEquals("http://oldhost:9080/mum/proxy", config.getProperty("com.ibm.mashups.proxy.url"));
		assertEquals("file.persistence.ac", config.getProperty("com.ibm.mm.framework.model.ac"));
		// directory.root must point into the new installation, that is, was followed by
		// /BusinessSpace.
		assertEquals(was + "/BusinessSpace", config.getProperty("com.ibm.mashups.directory.root"));
		assertEquals("rdbms.persistence.theme", config.getProperty("com.ibm.mm.framework.model.theme"));
		assertEquals("false", config.getProperty("com.ibm.mashups.space.copy.localizations.space"));
		assertEquals("bspace", config.getProperty("com.ibm.bspace.login.style"));
		// The themes flag key is relative: ../../ leads up to the server's
		// themes/importThemes.txt.
		assertEquals("../../BusinessSpace/node1/server1/mm.runtime.prof/themes/importThemes.txt", config.getProperty("com.ibm.mashups.themes.flag.key"));
		String configText = Files.readString(prof.resolve("config/ConfigService.properties"));
		// Checked on the raw text because Properties drops comments: the commented line and the
		// active setting must follow each other on consecutive lines.
		assertTrue(configText.contains("\n# com.ibm.mashups.openDeployment=true\ncom.ibm.mashups.openDeployment=true\n"), configText);
		// The catalog model key must be gone from the migrated file.
		assertFalse(configText.contains("com.ibm.mm.framework.model.catalog"));
		assertEquals("true", Files.readString(prof.resolve("themes/importThemes.txt")));
		assertEquals("res:/mum/mycontenthandler/mm/dav/filestore/public/themes/bspaceTheme/banner/bspace/banner.html", config("node1/server1", "DynamicSpotMapping.properties").getProperty("bannerHtml"));
		assertEquals("2000", config("node1/server1", "CacheService.properties").getProperty("cache.size"));
		assertEquals("1", config("node1/server1", "Endpoints.properties").getProperty("endpoint.count"));
		assertTrue(Files.exists(prof.resolve("public/files/readme.txt")));
		assertTrue(Files.exists(profile.resolve("BusinessSpace.system/themes/bspaceTheme/banner.css")));
		assertTrue(Files.exists(profile.resolve("BusinessSpace.system/files/readme.txt")));
		// The server's own widgets folder is left empty. Instead, the widgets come from an
		// updateBusinessSpaceWidgets command pointing at was/BusinessSpace/widgets/CORE.
		assertEquals(0, profile.resolve("BusinessSpace/node1/server1/widgets").toFile().list().length);
		assertTrue(printed.contains("invokeAdminCmd updateBusinessSpaceWidgets {") && printed.contains("widgets=" + was.resolve("BusinessSpace/widgets/CORE")), printed);
		// Four updatePropertyConfig commands, counted with the same split-minus-one method as
		// above.
		assertEquals(4, printed.split("invokeAdminCmd updatePropertyConfig").length - 1);

		// A second run of the same task checks that it can be repeated: the JVM arguments carry
		// the filter flag once after -Xshareclasses, and login.style is not written a second time.
		Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-nodeName", "node1", "-serverName", "server1");
		// Only the first JavaVirtualMachine found under server1's scope is checked.
		ObjectName jvm = WBIConfigServiceHelper.queryObject(session, WBIConfigServiceHelper.getServerScope(session, "node1", "server1"), "JavaVirtualMachine")[0];
		assertEquals("-Xshareclasses -Dcom.ibm.ws.webcontainer.invokefilterscompatibility=true", WBIConfigServiceHelper.getAttribute(session, jvm, "genericJvmArguments"));
		assertEquals(1, Files.readString(prof.resolve("config/ConfigService.properties")).split("com.ibm.bspace.login.style=").length - 1);
	}

	@Test
	void version70OnAClusterAddsTheMissingHostAliasesOnce() throws Exception {
		Session session = new Session(profile.toString());
		Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-clusterName", "cluster1");
		// The cluster run adds node1host aliases for ports 9081 and 9444 after the two wildcard
		// ones.
		assertEquals(List.of("*:9080", "*:9443", "node1host:9081", "node1host:9444"), aliases(session));
		assertEquals("<html><body>Dashboard public page</body></html>\n", Files.readString(profile.resolve("BusinessSpace/cluster1/mm.runtime.prof/public/index.html")));
		// A second run must keep four aliases, so aliases already present are not added again.
		Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-clusterName", "cluster1");
		assertEquals(4, aliases(session).size());
	}

	@Test
	void aNodeWithoutAServerChangesNothing() throws Exception {
		// Messages of the configuration logger, where the parameter error is expected to show up.
		List<String> severe = Sample.traced(BSpaceConfigLogger.class.getName());
		Session session = new Session(profile.toString());
		// A node without a server prints no commands at all.
		assertEquals("", Sample.runAdminTask(session, "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-nodeName", "node1"));
		assertTrue(severe.contains("SEVERE command parameter error"), severe.toString());
		// The three Deployment objects of the sample stay in the cell.
		assertEquals(3, deployments(session).size());
		// The same command run through AdminTask.run reports the error as an
		// InvalidParameterNameException in its command result.
		assertInstanceOf(InvalidParameterNameException.class, AdminTask.run(session, new String[] { "updateBusinessSpaceRuntimeForMigration", "-sourceVersion", "v70", "-nodeName", "node1" }).getCommandResult().getException());
	}

	/**
	 * Loads a file from the config folder of a target's mm.runtime.prof, where the target is
	 * either node/server or a cluster name, using the loader of
	 * BSpaceMigrationConfigureDBTaskTest.
	 */
	static Properties config(String target, String file) throws Exception {
		return BSpaceMigrationConfigureDBTaskTest.load(profile.resolve("BusinessSpace/" + target + "/mm.runtime.prof/config/" + file));
	}

	/**
	 * Names of every Deployment under the cell scope, in the order the query returns them.
	 */
	static List<String> deployments(Session session) throws Exception {
		List<String> names = new ArrayList<String>();
		ObjectName[] found = WBIConfigServiceHelper.queryObject(session, WBIConfigServiceHelper.getCellScope(session), "Deployment");
		for (ObjectName deployment : found) {
			names.add(WBIConfigServiceHelper.getAttribute(session, deployment, "name"));
		}
		return names;
	}

	/**
	 * Each HostAlias under the cell as hostname:port, for example *:9080.
	 */
	static List<String> aliases(Session session) throws Exception {
		List<String> names = new ArrayList<String>();
		ObjectName[] found = WBIConfigServiceHelper.queryObject(session, WBIConfigServiceHelper.getCellScope(session), "HostAlias");
		for (ObjectName alias : found) {
			names.add(WBIConfigServiceHelper.getAttribute(session, alias, "hostname") + ":" + WBIConfigServiceHelper.getAttribute(session, alias, "port"));
		}
		return names;
	}
}
