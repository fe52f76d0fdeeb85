/*
 * Stand-in for the profile-migration tool's transform of the pre-upgrade step, which saves the old
 * profile's documents to the backup folder (see DocumentTransform).
 */
package com.ibm.wsspi.migration.preupgrade;

import com.ibm.wsspi.migration.document.DocumentCollection;
import com.ibm.wsspi.migration.transform.DocumentTransform;
import com.ibm.wsspi.migration.utility.Scenario;

public class PreUpgradeDocumentTransform extends DocumentTransform {

	public PreUpgradeDocumentTransform(Scenario scenario, DocumentCollection oldCollection, DocumentCollection newCollection, DocumentTransform parent) {
		super(scenario, oldCollection, newCollection, parent);
	}
}
