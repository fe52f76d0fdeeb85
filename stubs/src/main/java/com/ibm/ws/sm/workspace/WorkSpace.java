/*
 * Stand-in for the application server's configuration workspace: the folder of the profile's
 * configuration documents, and its contexts (sub-folders such as cells/c/nodes/n/servers/s).
 */
package com.ibm.ws.sm.workspace;

import java.io.File;

public class WorkSpace {
	private final File root;

	public WorkSpace(File root) {
		this.root = root;
	}

	public RepositoryContext getRootContext() {
		return new RepositoryContext(root);
	}

	/**
	 * @param uri a context URI relative to the workspace root, e.g. cells/cell1/clusters/cluster1
	 */
	public RepositoryContext findContext(String uri) throws WorkSpaceException {
		File folder = new File(root, uri);
		if (!folder.isDirectory()) {
			throw new WorkSpaceException("No workspace context " + uri + " in " + root);
		}
		return new RepositoryContext(folder);
	}
}
