/*
 * Builds a pre-upgrade document transform from the old profile's config collection to the new
 * profile's config collection. BSpaceUtils.populateCopyTransform then fills in the same copy work
 * the post-upgrade variant uses.
 */
package com.ibm.bspace.profilemigration.internal;

import com.ibm.bspace.profilemigration.common.BSpaceUtils;
import com.ibm.wsspi.migration.preupgrade.PreUpgradeDocumentTransform;
import com.ibm.wsspi.migration.utility.Scenario;

public class BSpaceCopyPreUpgradeDocumentTransform extends PreUpgradeDocumentTransform {
	
	public BSpaceCopyPreUpgradeDocumentTransform(Scenario scenario) throws Exception {
		super(scenario, scenario.getOldProductImage().getProfile().getDocumentCollection().getChild("config"), scenario.getNewProductImage().getProfile()
				.getDocumentCollection().getChild("config"), null);
		// Population happens only after the base constructor has received both config collections.
		BSpaceUtils.populateCopyTransform(this);
    }
}
