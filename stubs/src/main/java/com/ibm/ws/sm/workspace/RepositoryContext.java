/*
 * Stand-in for the application server's repository context: one folder of the workspace and an
 * EMF resource set whose document URIs are taken from that folder. Its resources are plain files:
 * saving one writes the file (empty; callers write the text themselves).
 */
package com.ibm.ws.sm.workspace;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class RepositoryContext {
	private final File folder;
	private ResourceSet resourceSet;

	public RepositoryContext(File folder) {
		this.folder = folder;
	}

	public String getPath() {
		return folder.getAbsolutePath();
	}

	public ResourceSet getResourceSet() {
		if (resourceSet == null) {
			final URI base = URI.createFileURI(getPath() + File.separator);
			resourceSet = new ResourceSetImpl();
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION, new ResourceFactoryImpl() {
				@Override
				public Resource createResource(URI uri) {
					return new ResourceImpl(uri.isRelative() ? uri.resolve(base) : uri) {
						@Override
						protected void doSave(OutputStream outputStream, Map<?, ?> options) {
							// a plain document has no model content to write
						}
					};
				}
			});
		}
		return resourceSet;
	}
}
