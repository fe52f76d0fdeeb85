package com.ibm.bspace.profilemigration.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The profiles of the installation named by the system property was.install.root, from its
 * profile registry.
 */
public class ProfileHelperFactory {

	private final String _wasHome;

	public ProfileHelperFactory() {
		_wasHome = System.getProperty("was.install.root");
	}

	public String getWasHome() {
		return _wasHome;
	}

	/**
	 * @param order
	 *            comma-separated node types (see ProfileHelper.getNodeType())
	 * @return the registry's profiles grouped by node type in that order; profiles of other node
	 *         types are left out
	 */
	public ProfileHelper[] getProfiles(final String order) throws Exception {
		final NodeList entries = ProfileHelper.readRegistry(_wasHome);
		final ProfileHelper[] profiles = new ProfileHelper[entries.getLength()];
		final String[] nodeTypes = new String[profiles.length];
		for (int i = 0; i < profiles.length; ++i) {
			final File path = ProfileHelper.resolve(_wasHome, ((Element) entries.item(i)).getAttribute("path"));
			profiles[i] = new ProfileHelper(_wasHome, new File(path, "config").getPath());
			nodeTypes[i] = profiles[i].getNodeType();
		}

		final String[] types = order.split(",");
		final List<ProfileHelper> ordered = new ArrayList<ProfileHelper>();
		for (int t = 0; t < types.length; ++t) {
			for (int i = 0; i < profiles.length; ++i) {
				if (types[t].trim().equals(nodeTypes[i])) ordered.add(profiles[i]);
			}
		}
		return ordered.toArray(new ProfileHelper[ordered.size()]);
	}
}
