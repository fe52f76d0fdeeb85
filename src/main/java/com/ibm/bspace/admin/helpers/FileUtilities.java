package com.ibm.bspace.admin.helpers;

import com.ibm.bspace.profilemigration.common.BSpaceUtils;
import com.ibm.wbi.utils.configservice.WBIConfigException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copies and deletes of the dashboard admin tasks.
 */
public class FileUtilities {

	/**
	 * Copies one file, making the target's folders. Without overwrite an existing target is kept.
	 */
	public static void copyFile(File source, File target, boolean overwrite) throws WBIConfigException {
		if (!overwrite && target.exists()) {
			return;
		}
		File parent = target.getAbsoluteFile().getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new WBIConfigException(e);
		}
	}

	/**
	 * Copies the whole tree of a folder into the target folder. A missing source copies nothing.
	 */
	public static void copyDirectory(File source, File target, boolean overwrite) throws WBIConfigException {
		File[] children = source.listFiles();
		if (children == null) {
			return;
		}
		target.mkdirs();
		for (int i = 0; i < children.length; i++) {
			File to = new File(target, children[i].getName());
			if (children[i].isDirectory()) {
				copyDirectory(children[i], to, overwrite);
			} else {
				copyFile(children[i], to, overwrite);
			}
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteFolder(String folder) throws IOException {
		File[] children = new File(folder).listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				deleteFolder(children[i].getPath());
			} else if (!children[i].delete()) {
				throw new IOException("Cannot delete " + children[i]);
			}
		}
		if (!new File(folder).delete()) {
			throw new IOException("Cannot delete " + folder);
		}
	}

	public static void writeToFile(String contents, File file) throws IOException {
		BSpaceUtils.writeToFile(contents, file);
	}

	public static String getFileContents(File file) {
		return BSpaceUtils.getFileContents(file);
	}
}
