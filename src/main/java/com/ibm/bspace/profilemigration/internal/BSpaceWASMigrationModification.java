/*
 * Hooks BSpace into profile migration by extending the base modification's transform lists. It
 * appends one copy transform to the pre-upgrade list, and a copy transform plus a
 * widget-definition transform to the post-upgrade list. Every scenario is accepted without checks.
 */
package com.ibm.bspace.profilemigration.internal;

import com.ibm.wbicore.migration.MigrationException;
import com.ibm.wbicore.migration.WASMigrationModificationImpl;
import com.ibm.wsspi.migration.utility.Scenario;
import com.ibm.wsspi.profile.registry.Profile;

import java.util.Vector;

public class BSpaceWASMigrationModification extends WASMigrationModificationImpl {

    public BSpaceWASMigrationModification() {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void providePreUpgradeTransforms(Vector preUpgradeTransforms, Scenario scenario) throws Exception {
        // The base transforms are added first, so the BSpace copy transform sits after them in the
        // vector.
        super.providePreUpgradeTransforms(preUpgradeTransforms, scenario);
        preUpgradeTransforms.add(new BSpaceCopyPreUpgradeDocumentTransform(scenario));
    }

    @Override
    @SuppressWarnings("unchecked")
	public void providePostUpgradeTransforms(Vector postUpgradeTransforms, Scenario scenario)
            throws Exception {
        super.providePostUpgradeTransforms(postUpgradeTransforms, scenario);
        // After the base transforms, the copy transform is appended and then the widget-definition
        // transform, in that order. An exception from either constructor propagates to the caller.
        postUpgradeTransforms.add(new BSpaceCopyPostUpgradeDocumentTransform(scenario));
        postUpgradeTransforms.add(new BSpaceOOBWidgetDefinitionPostTransform(scenario));
    }

	public void confirmScenario(Scenario scenario, Profile source, Profile target)
            throws MigrationException {
        // no preconditions are checked
    }

}
