/*
 * Helpers for Business Space profile migration. populateCopyTransform walks a migration document
 * tree from the cells node into the first cell, then through its clusters and its nodes' servers,
 * and adds a copy mapping for config-bspace.xml on each cluster and server it finds. A level the
 * tree lacks is skipped, whether it comes back as null or as a NotFoundException. The file helpers
 * read a whole file into a string, write a string to a file after creating its parent folders, and
 * list every file under a folder recursively.
 */
package com.ibm.bspace.profilemigration.common;

import com.ibm.wbicore.migration.common.Utilities;
import com.ibm.wsspi.migration.document.exceptions.NotFoundException;
import com.ibm.wsspi.migration.transform.DocumentTransform;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BSpaceUtils {

	/**
	 * Adds copy mappings for the Business Space config file on every cluster and server of the first cell.
	 */
	@SuppressWarnings("deprecation")
	public static void populateCopyTransform(DocumentTransform rootTransform) throws Exception {
		// populate copy transformations for config documents
		DocumentTransform cellsTransform = rootTransform.getChild("cells");
		// Only the first cell is visited; any further cells under cells receive no mappings.
		DocumentTransform cellTransform = (DocumentTransform)cellsTransform.getChildren().get(0);

		// Clusters and nodes sit in separate try blocks, so a cell without clusters still has its
		// nodes' servers processed.
		try {
			DocumentTransform clustersTransform = cellTransform.getChild("clusters");
			if (clustersTransform != null) {
				Vector clusters = clustersTransform.getChildren();
				for (int count = 0; count < clusters.size(); count++) {
					DocumentTransform clusterTransform = (DocumentTransform)clusters.get(count);
					Utilities.addCopyMapping(clusterTransform, "config-bspace.xml");
				}
			}
		} catch (NotFoundException nfe) {}
		
		try {
			DocumentTransform nodesTransform = cellTransform.getChild("nodes");
			if (nodesTransform != null) {
				Vector nodes = nodesTransform.getChildren();
				for (int count = 0; count < nodes.size(); count++) {
					BSpaceUtils.initServerDocumentTransforms((DocumentTransform)nodes.get(count));
				}
			}
		} catch (NotFoundException nfe) {}
	}
	
	/**
	 * 
	 * @param nodeTransform
	 * @throws Exception
	 */
	private static void initServerDocumentTransforms(DocumentTransform nodeTransform) throws Exception {
		try {
			DocumentTransform serversTransform = nodeTransform.getChild("servers");
			if (serversTransform != null) {
				Vector servers = serversTransform.getChildren();
				for (int count = 0; count < servers.size(); count++) {
					Utilities.addCopyMapping((DocumentTransform)servers.get(count), "config-bspace.xml");
				}
			}
		} catch (NotFoundException nfe) {}
	}

	/**
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileContents(File file) {
		// A missing file and a read failure both yield an empty string, so callers cannot tell
		// either case apart from an empty file.
		if (!file.exists()) {
			return "";
		}
		
		try (FileReader fileReader = new FileReader(file)) {
			int fileLength = (int)file.length();
			char buf[] = new char[fileLength];

			// A file of multi-byte characters holds fewer chars than bytes, and one read may
			// return fewer chars than asked for, so the chars are counted.
			int count = 0;
			int read;
			// The loop ends when read returns -1 or 0; for a 10-byte ASCII file the first read
			// returns 10, and the next asks for 0 chars, returns 0 and stops with count 10.
			while ((read = fileReader.read(buf, count, fileLength - count)) > 0) {
				count += read;
			}

			return new String(buf, 0, count);
		} catch(IOException ioe) {
			return "";
		}
	}

	/**
	 * 
	 * @param contents
	 * @param file
	 * @throws IOException
	 */
	public static void writeToFile(String contents, File file) throws IOException {

		// getAbsoluteFile gives a bare file name a parent folder, where getParent on the relative
		// name would return null.
		String fileDir = file.getAbsoluteFile().getParent();

		if (!(new File(fileDir)).exists())   {
			(new File(fileDir)).mkdirs();
		}

		// FileWriter truncates any existing file and uses the platform default charset; the writer
		// is closed even if write throws.
		try (Writer out = new FileWriter(file)) {
			out.write(contents);
		}
	}

	/**
	 * 
	 * @param folder
	 * @return
	 */
	public static File[] listAllFiles(String folder) {
		List<File> files = new ArrayList<File>();
		File f = new File(folder);

		// A missing folder or a plain file yields an empty array rather than null.
		if (f.isDirectory()) {
			File[] list = f.listFiles();

			for (int i = 0; i < list.length; i++) {
				if (list[i].isFile()) {
					files.add(list[i]);
				}
				else if (list[i].isDirectory()) {
					// Subfolders are searched depth-first and only files are collected; folders
					// themselves never appear, and the order follows listFiles, which is
					// unspecified.
					files.addAll(Arrays.asList(listAllFiles(list[i].getAbsolutePath())));
				}
			}
		}

		File[] fileList = new File[files.size()];
		
		for (int count = 0; count < files.size(); count++) {
			fileList[count] = files.get(count);
		}

		return fileList;
	}

}
