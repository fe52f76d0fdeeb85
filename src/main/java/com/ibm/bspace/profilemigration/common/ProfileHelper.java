package com.ibm.bspace.profilemigration.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One profile of an installation, as its entry in the profile registry, its bin/setupCmdLine
 * script (cell and node) and its node's serverindex.xml (node type) describe it.
 */
public class ProfileHelper {

	private final String _name;
	private final File _path;
	private final String[] _templates;
	private final String _cellName;
	private final String _nodeName;

	/**
	 * @param wasHome
	 *            the installation holding properties/profileRegistry.xml
	 * @param configDir
	 *            the profile's config folder; its parent is the profile's path in the registry
	 */
	public ProfileHelper(final String wasHome, final String configDir) throws Exception {
		_path = new File(configDir).getCanonicalFile().getParentFile();
		final NodeList profiles = readRegistry(wasHome);
		Element entry = null;
		for (int i = 0; (null == entry) && (i < profiles.getLength()); ++i) {
			final Element profile = (Element) profiles.item(i);
			if (_path.equals(resolve(wasHome, profile.getAttribute("path")))) entry = profile;
		}
		if (null == entry) {
			throw new Exception("No profile at '" + _path + "' in the profile registry of '" + wasHome + "'.");
		}
		_name = entry.getAttribute("name");

		// The profile's own template first, then the templates of its augmentors.
		final List<String> templates = new ArrayList<String>();
		templates.add(resolve(wasHome, entry.getAttribute("template")).getPath());
		final NodeList augmentors = entry.getElementsByTagName("augmentor");
		for (int i = 0; i < augmentors.getLength(); ++i) {
			templates.add(resolve(wasHome, ((Element) augmentors.item(i)).getAttribute("template")).getPath());
		}
		_templates = templates.toArray(new String[templates.size()]);

		// Lines WAS_CELL=.. and WAS_NODE=.. of setupCmdLine.sh, or SET WAS_CELL=.. of setupCmdLine.bat.
		File script = new File(_path, "bin/setupCmdLine.sh");
		if (!script.exists()) script = new File(_path, "bin/setupCmdLine.bat");
		String cellName = null;
		String nodeName = null;
		try (BufferedReader in = new BufferedReader(new FileReader(script))) {
			String line = in.readLine();
			while (null != line) {
				line = line.trim();
				if (line.regionMatches(true, 0, "SET ", 0, 4)) line = line.substring(4).trim();
				if (line.startsWith("WAS_CELL=")) cellName = line.substring(9).trim();
				if (line.startsWith("WAS_NODE=")) nodeName = line.substring(9).trim();
				line = in.readLine();
			}
		}
		if ((null == cellName) || (null == nodeName)) {
			throw new Exception("No WAS_CELL or WAS_NODE in '" + script + "'.");
		}
		_cellName = cellName;
		_nodeName = nodeName;
	}

	public String getName() {
		return _name;
	}

	public File getPath() {
		return _path;
	}

	/**
	 * @return the full paths of the profile's template and then of its augmentors' templates
	 */
	public String[] getTemplates() {
		return _templates;
	}

	public String getNodeName() {
		return _nodeName;
	}

	/**
	 * @param key
	 *            only "name" is known
	 * @return the local node's name, null for any other key
	 */
	public String getLocalNode(final String key) {
		return "name".equals(key) ? _nodeName : null;
	}

	/**
	 * @return dmgr, ADMIN_AGENT, JOB_MANAGER, managed (a node agent) or unmanaged, after the server
	 *         types in the local node's serverindex.xml
	 */
	public String getNodeType() throws Exception {
		final File serverIndex = new File(_path, "config/cells/" + _cellName + "/nodes/" + _nodeName + "/serverindex.xml");
		final NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverIndex)
				.getElementsByTagName("serverEntries");
		for (int i = 0; i < entries.getLength(); ++i) {
			final String type = ((Element) entries.item(i)).getAttribute("serverType");
			if ("DEPLOYMENT_MANAGER".equals(type)) return "dmgr";
			if ("ADMIN_AGENT".equals(type) || "JOB_MANAGER".equals(type)) return type;
			if ("NODE_AGENT".equals(type)) return "managed";
		}
		return "unmanaged";
	}

	/**
	 * @return true when this profile is a deployment manager and other is another profile of its
	 *         cell whose node is in this profile's configuration
	 */
	public boolean manages(final ProfileHelper other) throws Exception {
		return "dmgr".equals(getNodeType()) && !_path.equals(other._path) && _cellName.equals(other._cellName)
				&& new File(_path, "config/cells/" + _cellName + "/nodes/" + other._nodeName).isDirectory();
	}

	/**
	 * The profile elements of wasHome's properties/profileRegistry.xml.
	 */
	static NodeList readRegistry(final String wasHome) throws Exception {
		if (null == wasHome) throw new Exception("The installation root (was.install.root) is not set.");
		final File registry = new File(wasHome, "properties/profileRegistry.xml");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(registry).getElementsByTagName("profile");
	}

	/**
	 * A registry path: taken from wasHome when relative, then made canonical.
	 */
	static File resolve(final String wasHome, final String path) throws Exception {
		File file = new File(path);
		if (!file.isAbsolute()) file = new File(wasHome, path);
		return file.getCanonicalFile();
	}
}
