package com.ibm.bspace.profilemigration.common;

import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.db.WBIDBConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Copies the SQL scripts shipped under the install root into the profile's dbscripts folder,
 * substituting property values into each line.
 */
public class BSpaceSQLFileHelper {
	private final static String SOURCE_CLASS = BSpaceSQLFileHelper.class.getName();
	private final static Logger logger = Logger.getLogger(SOURCE_CLASS);

	/**
	 * This method takes in the product, db type and db name and scans the correct directory from the installation
	 * based on the information provided, then runs through the substitutions on each line of each SQL file and outputs the SQL file to the specific
	 * profile installation dbscripts folder.
	 * 
	 * @param prodDirName
	 * @param dbType
	 * @param dbName
	 * @param properties
	 * @return boolean
	 * @throws WBIConfigException
	 */
	public static boolean instrumentAndOutputSQLFiles(String prodDirName, String dbType, String dbName, HashMap properties) throws WBIConfigException {
		logDebugMessage("instrumentAndOutputSQLFiles", 
				"prodDirName : " + prodDirName + 
				"dbType : " + dbType +
				"dbName : " + dbName +
				"properties : " + properties);
		if (prodDirName == null || dbType == null || dbName == null) {
			throw new WBIConfigException("Null values are not allowed for prodDirName, dbType, dbName");
		}
		
		String wasInstallRoot = System.getProperty("was.install.root");
		if (wasInstallRoot == null) { throw new WBIConfigException("Cannot find WAS Install root, system property not found"); }
		logDebugMessage("instrumentAndOutputSQLFiles", "wasInstallRoot : " + wasInstallRoot);
		
		String profileInstallRoot = System.getProperty("user.install.root");
		if (profileInstallRoot == null) { throw new WBIConfigException("Cannot find WAS Install root, system property not found"); }
		logDebugMessage("instrumentAndOutputSQLFiles", "profileInstallRoot : " + profileInstallRoot);
		
		// The dbType is translated to a folder name through WBIDBConstants.DB_DIR_MAP, so a type
		// missing from that map stops the run here.
		String dbDir = (String)WBIDBConstants.DB_DIR_MAP.get(dbType);
		if (dbDir == null) { throw new WBIConfigException("Cannot find the directory for the dbType : " + dbType); }
		logDebugMessage("instrumentAndOutputSQLFiles", "profileInstallRoot : " + profileInstallRoot);
		
		String srcScriptFolder = wasInstallRoot + File.separator + "dbscripts" +
		File.separator + prodDirName + File.separator + dbDir;
		logDebugMessage("instrumentAndOutputSQLFiles", "srcScriptFolder : " + srcScriptFolder);
		
		// The destination mirrors the source path with dbName added, e.g. <profile
		// root>/dbscripts/<prodDirName>/<dbDir>/<dbName>, so each database gets its own copy of
		// the scripts.
		String destScriptFolder = profileInstallRoot + File.separator + "dbscripts" +
		File.separator + prodDirName + File.separator + 
		dbDir + File.separator + dbName;
		logDebugMessage("instrumentAndOutputSQLFiles", "destScriptFolder : " + destScriptFolder);
		
		// File.list() returns null when the path is not a directory or cannot be read. An empty
		// folder gives a zero-length array, and the method then returns true without writing
		// anything.
		String[] srcFileNames = new File(srcScriptFolder).list();
		if (srcFileNames == null) { throw new WBIConfigException("Cannot find directory or any SQL files: " + srcScriptFolder); }
		logDebugMessage("instrumentAndOutputSQLFiles", "srcScriptFolderFileNames : " + srcFileNames);
		logDebugMessage("instrumentAndOutputSQLFiles", "srcScriptFolderFileNames length : " + srcFileNames.length);
		
		for (int i = 0; i < srcFileNames.length; i++) {
			String srcFileName = srcFileNames[i];
			
			// Each file keeps its name in the destination. With append false, any existing copy is
			// overwritten.
			boolean outputSuccess = instrumentAndOutputSQLFile(srcScriptFolder, srcFileName, destScriptFolder, srcFileName, properties, false);
			// instrumentAndOutputSQLFile reports problems by throwing, so the first failing file
			// ends the loop. Files processed before it stay written.
			if (!outputSuccess) { throw new WBIConfigException("Error instrumenting file : " + srcFileName); }
			logDebugMessage("instrumentAndOutputSQLFiles", "Successfully instrumented file : " + srcFileName);
		}
		
		return true;
	}
	
	/**
	 * This method takes in the value properties HashMap and goes through the passed in SQL file, replacing the keys in each
	 * line with the corresponding values defined in the HashMap.
	 * 
	 * @param srcScriptFolder
	 * @param srcFileName
	 * @param destScriptFolder
	 * @param destFileName
	 * @param properties
	 * @param append
	 * @return boolean
	 * @throws WBIConfigException
	 */
	public static boolean instrumentAndOutputSQLFile(String srcScriptFolder, String srcFileName, String destScriptFolder, String destFileName, HashMap properties, boolean append) throws WBIConfigException {
		try {
			File srcScriptFile = new File(srcScriptFolder + File.separator + srcFileName);
			
			// Create the folders if they don't exist
			File destScriptFolderFile = new File(destScriptFolder);
			// mkdirs() also returns false when the folder already exists, so its result is only
			// logged, not treated as an error.
			boolean successDirs = destScriptFolderFile.mkdirs();
			logDebugMessage("instrumentAndOutputSQLFile", "success of creating directories - " + successDirs);
			File destScriptFile = new File(destScriptFolder + File.separator + destFileName);
			if (!destScriptFile.exists()) {
				boolean fileCreated = destScriptFile.createNewFile();
				if (!fileCreated) {
					throw new WBIConfigException("Error creating destination SQL file : " + destScriptFolder + destFileName);
				}
			}
			
			FileReader fr = new FileReader(srcScriptFile);
			FileWriter fw = new FileWriter(destScriptFile, append);
			BufferedReader reader = new BufferedReader(fr);
			BufferedWriter writer = new BufferedWriter(fw);
			boolean EOF = false;
			
			while (EOF == false) {
				// readLine() strips the line terminator and newLine() writes the platform
				// separator. Output line endings therefore follow the platform, and the last line
				// always ends with a separator.
				String line = reader.readLine();
				String newLine = line;
				
				if (line == null) {
					
					// Closing the BufferedWriter flushes its buffer. Without it, the end of the
					// file would not reach disk.
					writer.close();
					reader.close();
					fw.close();
					fr.close();
					EOF = true;
				}
				else {
					logDebugMessage("instrumentAndOutputSQLFile", "LINE - " + line);
					// With a null properties map, every line is copied unchanged.
					if (properties != null) {
						Iterator keys = properties.keySet().iterator();
						// Both iterators come from the same unmodified HashMap and walk its
						// entries in the same order, so each value pairs with the key read beside
						// it.
						Iterator vals = properties.values().iterator();
						String find = null;
						String valueFind = null;
						String tempInput = line;
						
						while (keys.hasNext()) {
							find = (String)keys.next();
							valueFind = (String)vals.next();
							logDebugMessage("instrumentAndOutputSQLFile", "Entries - " + find + " : " + valueFind);
							
							// replaceAll treats each key as a regular expression; each value is
							// quoted, so it is written as it is. Keys are applied
							// in HashMap order, which is unspecified, and each key sees the output
							// of the keys before it.
							newLine = tempInput.replaceAll(find, Matcher.quoteReplacement(valueFind));
							tempInput = newLine;
							logDebugMessage("instrumentAndOutputSQLFile", "tempLine - " + tempInput);
						}
						
					}

					logDebugMessage("instrumentAndOutputSQLFile", "Writing new line - " + newLine);
					writer.write(newLine);
					writer.newLine();
				}
				
			}
			
		} catch (FileNotFoundException fe) {
			throw new WBIConfigException(fe);
		} catch (IOException ioe) {
			throw new WBIConfigException(ioe);
		}
		
		return true;
	}
	
	private static void logDebugMessage(String sourceMethod, String message) {
		logger.logp(Level.FINEST, SOURCE_CLASS, sourceMethod, message);
	}
}
