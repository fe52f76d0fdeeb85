/*
 * Builds a transactional document transform over the config document collections of the old and
 * new profiles in a migration scenario. BSpaceUtils.populateCopyTransform then fills in the copy
 * work on it.
 */
package com.ibm.bspace.profilemigration.internal;

import com.ibm.bspace.profilemigration.common.BSpaceUtils;
import com.ibm.wsspi.migration.transform.TransactionalDocumentTransform;
import com.ibm.wsspi.migration.utility.Scenario;

public class BSpaceCopyPostUpgradeDocumentTransform extends TransactionalDocumentTransform {
	
	public BSpaceCopyPostUpgradeDocumentTransform(Scenario scenario) throws Exception {
		// The source is the old product image's config collection and the target is the new one's;
		// the final argument is passed as null.
		super(scenario, scenario.getOldProductImage().getProfile().getDocumentCollection().getChild("config"), scenario.getNewProductImage().getProfile()
				.getDocumentCollection().getChild("config"), null);
		BSpaceUtils.populateCopyTransform(this);
    }
}
