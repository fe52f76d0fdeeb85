package com.ibm.bspace.models.config.helpers;

import com.ibm.bspace.profilemigration.common.BSpaceMigrationConfigContentHandler;
import com.ibm.bspace.profilemigration.common.BSpaceMigrationConstants;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.ws.management.configservice.WorkspaceHelper;
import com.ibm.ws.sm.workspace.WorkSpaceException;

import java.io.File;

/**
 * Reads the dashboard configuration (config-bspace.xml) of a server or cluster.
 */
public class BusinessSpaceConfigHelper {

	/**
	 * @param contextURI the server or cluster context, e.g. cells/cell1/clusters/cluster1
	 * @return the schema named by config-bspace.xml in that context's workspace folder
	 */
	public static String getSchemaName(Session session, String contextURI) throws WBIConfigException {
		try {
			String folder = WorkspaceHelper.getWorkspace(session).findContext(contextURI).getPath();
			return new BSpaceMigrationConfigContentHandler().getSchemaName(folder + File.separator + BSpaceMigrationConstants.BSPACE_CONFIG_URI);
		} catch (ConfigServiceException e) {
			throw new WBIConfigException(e);
		} catch (WorkSpaceException e) {
			throw new WBIConfigException(e);
		}
	}
}
