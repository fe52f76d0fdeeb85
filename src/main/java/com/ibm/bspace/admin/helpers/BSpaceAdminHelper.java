package com.ibm.bspace.admin.helpers;

import com.ibm.bspace.profilemigration.common.BSpaceMigrationConstants;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers of the dashboard admin tasks: the task log, applications, ConfigService-style
 * properties files, the widget URL map, cluster members, JVM arguments and the data source of a
 * target. Profile files are found under the profile root, the system property user.install.root;
 * a target folder is <cluster> for a cluster, else <node>/<server>.
 */
public class BSpaceAdminHelper {

	private static final String SRC_CLASS = BSpaceAdminHelper.class.getSimpleName();

	/**
	 * The generic JVM argument that mashups need on every server that runs them.
	 */
	public static final String MASHUP_JVM_ARGUMENT = "-Dcom.ibm.ws.webcontainer.invokefilterscompatibility=true";

	public static String getDateString() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * Also writes every level of the task's tracing to <profileRoot>/logs/<taskName>_<timeStamp>.log.
	 */
	public static void initializeLogger(String taskName, String profileRoot, String timeStamp) throws IOException {
		File logDir = new File(profileRoot, "logs");
		logDir.mkdirs();
		FileHandler handler = new FileHandler(new File(logDir, taskName + "_" + timeStamp + ".log").getPath(), true);
		handler.setLevel(Level.ALL);
		handler.setFormatter(new SimpleFormatter());
		BSpaceConfigLogger.addHandler(handler);
	}

	/**
	 * @return "_<cluster>" for a cluster, else "_<node>_<server>"
	 */
	public static String generateAppNameSuffix(String node, String server, String cluster) {
		if (cluster != null && !cluster.equals("")) {
			return "_" + cluster;
		}
		return "_" + node + "_" + server;
	}

	/**
	 * An installed application is a Deployment of that name in the cell.
	 */
	public boolean isApplicationExists(Session session, String appName) throws WBIConfigException {
		return getDeployment(session, appName) != null;
	}

	public void uninstallApplication(Session session, String appName) throws WBIConfigException, ConfigServiceException {
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "uninstallApplication", "Uninstalling application " + appName);
		ConfigServiceFactory.getConfigService().deleteConfigData(session, getDeployment(session, appName));
	}

	/**
	 * @return the trimmed value of the uncommented line that sets the key, or null when no line does
	 */
	public static String getConfigServiceFilePropertyValue(String filePath, String key) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.ISO_8859_1);
		for (int i = 0; i < lines.size(); i++) {
			if (setsKey(lines.get(i), key)) {
				String line = lines.get(i);
				return line.substring(line.indexOf('=') + 1).trim();
			}
		}
		return null;
	}

	/**
	 * Each uncommented line that sets the key becomes key=value; other lines stay as they are. When
	 * no line sets the key, the file is left unchanged.
	 */
	public static void replaceConfigServiceFileProperties(String filePath, String key, String value) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.ISO_8859_1);
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			if (setsKey(lines.get(i), key)) {
				lines.set(i, key + "=" + value);
				found = true;
			}
		}
		if (found) {
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "replaceConfigServiceFileProperties", filePath + ": " + key + "=" + value);
			Files.write(Paths.get(filePath), lines, StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Sets the key when a line sets it, else appends "# description" and key=value.
	 */
	public static void addConfigServiceFileProperties(String filePath, String key, String value, String description) throws IOException {
		setOrAppend(filePath, key, value, "# " + description);
	}

	/**
	 * Sets or appends key=value in the target's DynamicSpotMapping.properties.
	 */
	public static void addPropertyInDynamicSpotMapping(String node, String server, String cluster, String key, String value) throws IOException {
		setOrAppend(getProfileConfigDir(node, server, cluster) + File.separator + "DynamicSpotMapping.properties", key, value, null);
	}

	/**
	 * The target's widgetUrlMap.xml has just been replaced by the installed one. Each entry (child
	 * of the document element) of the old map, backed up under <profile>/temp, that the new map
	 * does not hold with the same name, attributes and text is added to the new map. Without a
	 * backup nothing changes.
	 */
	public static void addEntriesInWidgetUrlMap(String node, String server, String cluster) throws Exception {
		String profileRoot = System.getProperty("user.install.root");
		File backup = new File(profileRoot + File.separator + "temp" + File.separator + "BusinessSpace" + File.separator + node + File.separator + server
				+ File.separator + "mm.runtime.prof" + File.separator + "config" + File.separator + "widgetUrlMap.xml");
		File urlMap = new File(getProfileConfigDir(node, server, cluster), "widgetUrlMap.xml");
		if (!backup.exists()) {
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addEntriesInWidgetUrlMap", "No backup of widgetUrlMap.xml: " + backup);
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document oldMap = db.parse(backup);
		Document newMap = db.parse(urlMap);
		Element newRoot = newMap.getDocumentElement();
		boolean changed = false;
		for (Node entry = oldMap.getDocumentElement().getFirstChild(); entry != null; entry = entry.getNextSibling()) {
			if (entry.getNodeType() == Node.ELEMENT_NODE && !holdsEntry(newRoot, (Element) entry)) {
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addEntriesInWidgetUrlMap", "Adding entry " + ((Element) entry).getAttributes().item(0));
				newRoot.appendChild(newMap.importNode(entry, true));
				changed = true;
			}
		}
		if (changed) {
			XMLWriter.save(newMap, URI.createFileURI(urlMap.getPath()));
		}
	}

	/**
	 * @return memberName -> nodeName of the cluster's members, in the order of the configuration
	 */
	public static Map<String, String> getClusterMembers(Session session, String cluster) throws WBIConfigException {
		Map<String, String> members = new LinkedHashMap<String, String>();
		ObjectName[] clusters = WBIConfigServiceHelper.queryObject(session, WBIConfigServiceHelper.getCellScope(session), "ServerCluster");
		for (int i = 0; i < clusters.length; i++) {
			if (cluster.equals(WBIConfigServiceHelper.getAttribute(session, clusters[i], "name"))) {
				ObjectName[] memberList = WBIConfigServiceHelper.queryObject(session, clusters[i], "ClusterMember");
				for (int j = 0; j < memberList.length; j++) {
					members.put(WBIConfigServiceHelper.getAttribute(session, memberList[j], "memberName"), WBIConfigServiceHelper.getAttribute(session, memberList[j], "nodeName"));
				}
			}
		}
		return members;
	}

	/**
	 * Appends MASHUP_JVM_ARGUMENT to the generic JVM arguments of the server, or of each member of
	 * the cluster, unless they already hold it.
	 */
	public static void addGenericJVMArgumentForMashupRequirement(Session session, String node, String server, String cluster) throws Exception {
		List<ObjectName> servers = new ArrayList<ObjectName>();
		if (cluster == null || cluster.equals("")) {
			servers.add(WBIConfigServiceHelper.getServerScope(session, node, server));
		} else {
			Map<String, String> members = getClusterMembers(session, cluster);
			for (Iterator<String> i = members.keySet().iterator(); i.hasNext();) {
				String member = i.next();
				servers.add(WBIConfigServiceHelper.getServerScope(session, members.get(member), member));
			}
		}
		for (int i = 0; i < servers.size(); i++) {
			ObjectName[] jvms = WBIConfigServiceHelper.queryObject(session, servers.get(i), "JavaVirtualMachine");
			for (int j = 0; j < jvms.length; j++) {
				String arguments = WBIConfigServiceHelper.getAttribute(session, jvms[j], "genericJvmArguments");
				if (arguments == null || arguments.trim().length() == 0) {
					arguments = MASHUP_JVM_ARGUMENT;
				} else if (arguments.indexOf(MASHUP_JVM_ARGUMENT) == -1) {
					arguments = arguments + " " + MASHUP_JVM_ARGUMENT;
				} else {
					continue;
				}
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addGenericJVMArgumentForMashupRequirement", "genericJvmArguments=" + arguments);
				AttributeList attributes = new AttributeList();
				ConfigServiceHelper.setAttributeValue(attributes, "genericJvmArguments", arguments);
				ConfigServiceFactory.getConfigService().setAttributes(session, jvms[j], attributes);
			}
		}
	}

	/**
	 * @return the target's jdbc/bpm/BusinessSpace data source, else its jdbc/mashupDS (null when neither)
	 */
	public static ObjectName getBSpaceDatasource(Session session, String cluster, String node, String server) throws WBIConfigException {
		String contextPath = null;
		if (cluster == null) {
			contextPath = "Node=" + node + ":Server=" + server;
		} else {
			contextPath = "Cluster=" + cluster;
		}
		ObjectName dataSource = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, contextPath, BSpaceMigrationConstants.BSPACE_JNDI_NAME);
		if (dataSource == null) {
			dataSource = WBIConfigDatasourceHelper.getDataSourcebyJndiName(session, contextPath, BSpaceMigrationConstants.MASHUPS_JNDI_NAME);
		}
		return dataSource;
	}

	private static ObjectName getDeployment(Session session, String appName) throws WBIConfigException {
		ObjectName[] deployments = WBIConfigServiceHelper.queryObject(session, WBIConfigServiceHelper.getCellScope(session), "Deployment");
		for (int i = 0; i < deployments.length; i++) {
			if (appName.equals(WBIConfigServiceHelper.getAttribute(session, deployments[i], "name"))) {
				return deployments[i];
			}
		}
		return null;
	}

	private static String getProfileConfigDir(String node, String server, String cluster) {
		String target = (cluster == null) ? node + File.separator + server : cluster;
		return System.getProperty("user.install.root") + File.separator + "BusinessSpace" + File.separator + target + File.separator + "mm.runtime.prof" + File.separator + "config";
	}

	// an uncommented line "key = value" sets key
	private static boolean setsKey(String line, String key) {
		String text = line.trim();
		int equals = text.indexOf('=');
		return !text.startsWith("#") && equals != -1 && text.substring(0, equals).trim().equals(key);
	}

	private static void setOrAppend(String filePath, String key, String value, String comment) throws IOException {
		if (getConfigServiceFilePropertyValue(filePath, key) != null) {
			replaceConfigServiceFileProperties(filePath, key, value);
			return;
		}
		List<String> lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.ISO_8859_1);
		if (comment != null) {
			lines.add(comment);
		}
		lines.add(key + "=" + value);
		Files.write(Paths.get(filePath), lines, StandardCharsets.ISO_8859_1);
	}

	private static boolean holdsEntry(Element root, Element entry) {
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && sameEntry((Element) child, entry)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameEntry(Element a, Element b) {
		NamedNodeMap attributes = a.getAttributes();
		if (!a.getTagName().equals(b.getTagName()) || attributes.getLength() != b.getAttributes().getLength()
				|| !a.getTextContent().trim().equals(b.getTextContent().trim())) {
			return false;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			if (!attributes.item(i).getNodeValue().equals(b.getAttribute(attributes.item(i).getNodeName()))) {
				return false;
			}
		}
		return true;
	}
}
