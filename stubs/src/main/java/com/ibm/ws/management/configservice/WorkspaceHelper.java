/*
 * Stand-in for the application server's workspace helper: the workspace of a session is the
 * profile's config folder.
 */
package com.ibm.ws.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.ws.sm.workspace.WorkSpace;

public class WorkspaceHelper {

	public static WorkSpace getWorkspace(Session session) throws ConfigServiceException {
		if (session == null) {
			throw new ConfigServiceException("No configuration session");
		}
		return new WorkSpace(session.getConfigRoot());
	}
}
