/*
 * Stand-in for the profile-migration tool's transform of the post-upgrade step (see DocumentTransform).
 */
package com.ibm.wsspi.migration.transform;

import com.ibm.wsspi.migration.document.DocumentCollection;
import com.ibm.wsspi.migration.utility.Scenario;

public class TransactionalDocumentTransform extends DocumentTransform {

	public TransactionalDocumentTransform(Scenario scenario, DocumentCollection oldCollection, DocumentCollection newCollection, DocumentTransform parent) {
		super(scenario, oldCollection, newCollection, parent);
	}
}
