package com.ibm.bspace.profilemigration.common;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * Override org.apache.tools.ant.taskdefs.Ant to support running a build
 * script against each profile in the WAS root.
 * 
 * 
 */
public class AntForEachProfile extends Ant {

	// @formatter:off
	/**
	 * IBM Copyright notice.
	 */
	public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2011.\n\n";
	// @formatter:on

	private final ProfileHelperFactory _profileFactory = new ProfileHelperFactory();
	/**
	 * Comma-separated node types handed to the profile factory. dmgr comes before managed, so a
	 * deployment manager can claim its nodes before those profiles come up on their own.
	 */
	private String _order = "unmanaged,ADMIN_AGENT,dmgr,JOB_MANAGER,managed";
	private String _mergeColocatedNodes = null;
	private String _templatePattern = null;
	private String _antFile = null;

	public AntForEachProfile() {
		super();
	}

	@Override
	public void setAntfile(final String antFile) {
		// Kept here as well so execute() can fail when the attribute is absent and can skip a
		// script that does not exist.
		_antFile = antFile;
		super.setAntfile(antFile);
	}

	public void setOrder(final String order) {
		_order = order;
	}

	/**
	 * @param mergeColocatedNodes
	 *            the name of a property to set for each updated profile. For a
	 *            deployment manager profile it contains a space-delimited list of
	 *            all nodes which the profile's deployment manager manages, else it
	 *            is empty. This may include nodes belonging to other profiles;
	 *            those profiles are then not processed on their own.
	 */
	public void setMergeColocatedNodes(final String mergeColocatedNodes) {
		_mergeColocatedNodes = mergeColocatedNodes;
	}

	/**
	 * @param templatePattern
	 *            a pattern to match against templates. Matching profiles are
	 *            processed with a property templatePath containing the full
	 *            path of the matching template. Never match more than a single
	 *            template -- that is an error. Profiles are skipped if none
	 *            match.
	 */
	public void setTemplatePattern(final String templatePattern) {
		_templatePattern = templatePattern;
	}

	@Override
	public void execute() throws BuildException {
		if (null == _antFile) {
			throw new BuildException("You must specify the antfile attribute",
					getLocation());
		}

		final File tstAntFile = getProject().resolveFile(_antFile);
		if ( ! tstAntFile.exists() ) {
			log("Script '" + _antFile + "' does not exist, skipping.");
			return;
		}

		ProfileHelper[] profiles = null;
		try {
			// Any failure, Errors included, becomes a BuildException and no profile is processed.
			profiles = _profileFactory.getProfiles(_order);
		} catch (final Throwable xcpt) {
			throw new BuildException("Error reading profile registry", xcpt, getLocation());
		}

		Throwable error = null;
		String errorProfile = null;

		for (int i = 0; (null != profiles) && (i < profiles.length); ++i) {
			final ProfileHelper profile = profiles[i];
			// Entries nulled below because a deployment manager manages them land here and are
			// skipped.
			if (null == profile) continue;

			final String profileName = profile.getName();
			String templatePath = null; // set only when _templatePattern is not null.

			try {
				if (null != _templatePattern) {
					final String [] templates = profile.getTemplates();
					for ( int j = 0; (null != templates && j < templates.length); ++j ) {
						if ( Pattern.matches(_templatePattern, templates[j]) ) {
							// A second match fails only this profile. The catch below records it
							// and the loop moves on to the next profile.
							if ( null != templatePath ) {
								throw new IllegalArgumentException("Pattern " + _templatePattern + " has no unique match: " + templatePath + ", " + templates[j] + ".");
							}
							templatePath = templates[j];
						}
					}
					if ( null == templatePath ) {
						log("Skipping profile '" + profileName + "' because it did not match '" + _templatePattern + "'.");
						continue;
					}
				}

				final StringBuffer managedNodes = new StringBuffer("");
				if ((null != _mergeColocatedNodes) && "dmgr".equals(profile.getNodeType())) {
					// Scans the whole array, entries both before and after i. Each profile this
					// manager manages has its node name appended, space-separated (e.g. "nodeA
					// nodeB"), and is nulled so the outer loop does not run it later.
					for (int j = 0; j < profiles.length; ++j) {
						if ((null != profiles[j]) && profile.manages(profiles[j])) {
							if (0 < managedNodes.length()) managedNodes.append(" ");
							managedNodes.append(profiles[j].getLocalNode("name"));
							log("Deployment manager in '" + profileName + "' manages '" + profiles[j].getName() + "' (node " + profiles[j].getLocalNode("name") + ").");
							profiles[j] = null; // so we don't invoke it.
						}
					}
				}

				log("Updating profile '" + profileName + "'", Project.MSG_VERBOSE);
				getProject().setInheritedProperty("profileName", profileName);
				getProject().setInheritedProperty("profilePath", profile.getPath().getPath());
				// Always set, and empty when no pattern is given, so the called script sees a
				// defined property.
				getProject().setInheritedProperty("templatePath", (null == templatePath) ? "" : templatePath);
				getProject().setInheritedProperty("was.root",_profileFactory.getWasHome());
				getProject().setInheritedProperty("was.install.root",_profileFactory.getWasHome());
				getProject().setInheritedProperty("user.install.root",profile.getPath().getPath());
				if (null != _mergeColocatedNodes) {
					log("Setting " + _mergeColocatedNodes + "=" + managedNodes + ".");
					getProject().setInheritedProperty(_mergeColocatedNodes, managedNodes.toString());
				}

				super.execute();
				
				log("Done updating profile '" + profileName + "'.", Project.MSG_VERBOSE);
				
			} catch (final Throwable xcpt) {
				// Only the first failure is kept and rethrown after every profile has been tried.
				// Later failures are only logged.
				if (null == error) {
					error = xcpt;
					errorProfile = profileName;
				}
				log("Error updating profile '" + profileName + "': " + xcpt);
			}
		}

		if (null != error) {
			throw new BuildException("Error updating profile '" + errorProfile + "'.", error, getLocation());
		}
	}

}
