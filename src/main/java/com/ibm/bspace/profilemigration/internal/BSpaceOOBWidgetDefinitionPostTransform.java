/*
 * Prepares a widget-definition folder in the new profile during migration, after the document
 * transform has run. complete() skips deployment-manager profiles and calls
 * collectOOBWidgetDefFiles. That method takes the first child of the new profile's installedApps
 * collection and, if it holds IBM_BSPACE_WIDGETS.ear, creates BusinessSpace/datamigration/widgets
 * under the new profile root. The scenario sits in a static field that every construction
 * overwrites. Two helpers copy files by extension from a folder tree into one flat folder.
 */
package com.ibm.bspace.profilemigration.internal;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.wsspi.migration.transform.TransactionalDocumentTransform;
import com.ibm.wsspi.migration.utility.Scenario;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class BSpaceOOBWidgetDefinitionPostTransform extends TransactionalDocumentTransform {

	protected static Scenario _scenario = null;
	private static TraceComponent _tc = Tr.register(BSpaceOOBWidgetDefinitionPostTransform.class, null, "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages");

	public BSpaceOOBWidgetDefinitionPostTransform(final Scenario scenario) throws Exception {
			// The old and new product images' document collections are passed as source and
			// target.
			super(scenario, scenario.getOldProductImage().getDocumentCollection(), scenario.getNewProductImage().getDocumentCollection(), null); 
			this._scenario = scenario;		
	}

	/**
	 * Work happens only for profiles that are not deployment managers.
	 */
	public void complete() throws Exception {
		Tr.entry(_tc, "complete");
		if (!_scenario.getNewProductImage().getProfile().isDeploymentManager()) {
			collectOOBWidgetDefFiles();
		}
	}

	
	/**
	 * Creates the widget definition folder under the new profile's Business Space
	 * data migration directory when the widgets EAR is installed.
	 * 
	 * @throws Exception
	 */
	private void collectOOBWidgetDefFiles() throws Exception {
		Tr.entry(_tc, "collectOOBWidgetDefFiles");

		// The three guards return without error when installedApps is missing, has null children
		// or has no children.
		if (_scenario.getNewProductImage().getProfile().getDocumentCollection().getChild("installedApps") == null) {return;} 
		if (_scenario.getNewProductImage().getProfile().getDocumentCollection().getChild("installedApps").getChildren() == null) {return;}  
		if (_scenario.getNewProductImage().getProfile().getDocumentCollection().getChild("installedApps").getChildren().length < 1) {return;} 	
		// Only the first child is examined, with the absolute URL preferred and the alias URL as
		// fallback.
		URL oldProfileOOBWidgetEarFolderUrl = _scenario.getNewProductImage().getProfile().getDocumentCollection().getChild("installedApps").getChildren()[0].getAbsoluteUrl();
		if (oldProfileOOBWidgetEarFolderUrl == null) {
			oldProfileOOBWidgetEarFolderUrl = _scenario.getNewProductImage().getProfile().getDocumentCollection().getChild("installedApps").getChildren()[0].getAliasUrl();
		}

		URL newProfileMigrationWdirectoryUrl = _scenario.getNewProductImage().getProfile().getAbsoluteUrl();
		if (newProfileMigrationWdirectoryUrl == null) {
			newProfileMigrationWdirectoryUrl = _scenario.getNewProductImage().getProfile().getAliasUrl();
		}
		
		// If either URL cannot be resolved, nothing is created.
		if (oldProfileOOBWidgetEarFolderUrl != null && newProfileMigrationWdirectoryUrl != null) {

			// For a URL path of /p/installedApps/cell, this checks
			// /p/installedApps/cell/IBM_BSPACE_WIDGETS.ear.
			final String oldProfileOOBWidgetEar = oldProfileOOBWidgetEarFolderUrl.getPath() + File.separator + "IBM_BSPACE_WIDGETS.ear";
			File oldProfileOOBWidgetEarFile = new File(oldProfileOOBWidgetEar);
			if (!oldProfileOOBWidgetEarFile.exists()) {
				return;
			}

			final String newProfileMigrationWdirectoryPath = newProfileMigrationWdirectoryUrl.getPath() + File.separator + "BusinessSpace" + File.separator + "datamigration" + File.separator + "widgets";
			File newProfileMigrationDataDirectoryWidgetDefinitions = new File(newProfileMigrationWdirectoryPath);
			if (!newProfileMigrationDataDirectoryWidgetDefinitions.exists()) {
				// mkdirs also creates any missing parent folders, such as BusinessSpace and
				// datamigration.
				newProfileMigrationDataDirectoryWidgetDefinitions.mkdirs();
			}
			
		}
	}
	
	/**
	 * Subfolders are walked recursively, but every matching file lands directly in targetFolder,
	 * so a later file with the same name overwrites an earlier one. The match is case-sensitive:
	 * ".xml" matches a.xml but not a.XML.
	 */
	private void copyFilesToTargetFolder(File sourceFolder, String extension, String targetFolder) throws Exception {
		Tr.entry(_tc, "copyFilesToTargetFolder", new Object[]{sourceFolder, extension, targetFolder});
		final File[] fileList = sourceFolder.listFiles();
		// listFiles gives null when sourceFolder is not a directory or cannot be read.
		if (fileList == null) {return;}
		if (fileList.length < 1) {return;}	
		for (int r=0; r<fileList.length; r++) {
			final File sourceFile = fileList[r];
			if (sourceFile.isFile() && sourceFile.getName().endsWith(extension)) {
				copyFile(sourceFile, new File(targetFolder + File.separator + sourceFile.getName()));
			} else if (sourceFile.isDirectory()){
				copyFilesToTargetFolder(sourceFile, extension, targetFolder);
			}
		}	
	}
	
	/**
	 * Copies in 1 KB chunks and overwrites any existing target.
	 */
	private void copyFile(File source, File target) throws Exception {
		Tr.entry(_tc, "copyFile", new Object[]{source, target});
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(source), 1024);
			bos = new BufferedOutputStream(new FileOutputStream(target), 1024);
			byte[] buffer = new byte[1024];
			int r;
			while ((r = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, r);
			}
		}catch (Exception e) {
			// The exception is rethrown unchanged, after the finally block has closed the streams.
			throw e;
		} finally {
			// The output is closed first so its buffered bytes are flushed to the target.
			if (bos != null) bos.close();
			if (bis != null) bis.close();
		}
	}
	
	
}
