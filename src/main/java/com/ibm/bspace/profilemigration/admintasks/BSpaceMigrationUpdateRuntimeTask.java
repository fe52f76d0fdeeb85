/*
 * An admin command that migrates a profile's runtime configuration after an upgrade, choosing its
 * work from the sourceVersion parameter. execute first calls initialize, which reads the command
 * parameters into instance fields that every later step uses. A "v6" source only carries the
 * lockdown flag over, and "v75" only redeploys the EAR files. A "v70" source runs a fixed sequence
 * of steps. These steps copy files from the tree under was.install.root into a per node/server or
 * per cluster directory under user.install.root, back up old copies under a temp folder, and edit
 * property values. They then register the results through other admin commands invoked with
 * WBIAdminCmdUtil. Failures are logged and stored on the command result instead of being thrown to
 * the caller.
 */
package com.ibm.bspace.profilemigration.admintasks;

import com.ibm.bspace.admin.BSpaceConfigException;
import com.ibm.bspace.admin.helpers.BSpaceAdminHelper;
import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.bspace.admin.helpers.FileUtilities;
import com.ibm.bspace.admin.helpers.XMLWriter;
import com.ibm.wbi.utils.configservice.WBIAdminCmdUtil;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;
import com.ibm.websphere.management.configservice.ConfigService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.emf.common.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance keeps the parameters and session of its current run in fields, and initialize
 * overwrites them at the start of every execute call. No helper method is usable before initialize
 * has run.
 */
public class BSpaceMigrationUpdateRuntimeTask extends AbstractAdminCommand{
	/**
	 * Set only by the metadata constructor, where it names the log that initializeLogger prepares;
	 * the CommandData constructor leaves it null.
	 */
	private String taskName = null;
	//tracing info
	private static final String SRC_CLASS = BSpaceMigrationUpdateRuntimeTask.class.getSimpleName();
	/**
	 * Uses a resource bundle for localized messages, but only the constructor and initialize log
	 * through it; every other method logs through BSpaceConfigLogger.
	 */
	private static final Logger logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages");
	
	//basic system info
	private static final String wasInstallRoot = System.getProperty("was.install.root");
	/**
	 * Profile root read once when the class loads. It is the base of every target directory and of
	 * the temp backup tree under "temp/BusinessSpace".
	 */
	private static final String profileInstallRoot = System.getProperty("user.install.root");
	/**
	 * Computed once per class load and passed to initializeLogger, so every instance created in
	 * the same JVM uses the same value.
	 */
	private static final String timeStamp = BSpaceAdminHelper.getDateString();
	
	//basic error message info
	private CommandResultImpl thisCmdResult = new CommandResultImpl();
	/**
	 * Set by initialize and used as the message of each InvalidParameterNameException it throws.
	 */
	private String errorMsg = null;

	//variables commonly used
	Session session = null;
	/**
	 * Fetched from the session in initialize and only logged after that.
	 */
	String cellName = null;
	/**
	 * After initialize, either clusterName is non-null and serverName and nodeName are null, or
	 * clusterName is null and both of these are set.
	 */
	String serverName = null;
	/**
	 * Also used for the temp backup paths, which are built from nodeName and serverName even when
	 * a cluster is being migrated.
	 */
	String nodeName = null;
	/**
	 * Null means a standalone server; initialize turns an empty string into null so that later
	 * code only needs to test for null.
	 */
	String clusterName = null;
	/**
	 * Compared with the exact literals "v6", "v70" and "v75". The comparison is case-sensitive, so
	 * a value such as "V70" reaches the final branch of execute.
	 */
	String sourceVersion = null;
	/**
	 * Read from the command framework in initialize; only isLockdownMode uses it, to read a
	 * process definition's environment attribute.
	 */
	ConfigService configService = null;
	/**
	 * Built by initialize and shared by the lockdown, ConfigService, theme and virtual host steps.
	 * Each of them reads or edits this one file.
	 */
	String profileConfigServicePropertiesFilepath = null;
	
	/**
	 * Constructor from command data
	 * @param initData
	 * @throws CommandNotFoundException
	 */
	public BSpaceMigrationUpdateRuntimeTask(CommandData initData) throws CommandNotFoundException {
		// This constructor neither sets taskName nor prepares the per-task log.
		super(initData);
	}
	
	/**
	 * Constructor to load resources
	 * @param cmdDetails
	 */
	public BSpaceMigrationUpdateRuntimeTask(CommandMetadata cmdDetails) {
		super(cmdDetails);
		// The name from the metadata selects the log that initializeLogger sets up under the
		// profile root.
		this.taskName = cmdDetails.getName();
		try {
			// A logging setup failure is caught and logged below, so the command object is still
			// constructed.
			BSpaceAdminHelper.initializeLogger(this.taskName, profileInstallRoot, timeStamp);
		} catch (Exception e) {
			// The logger field is used here because the per-task log may not have been set up.
			logger.logp(Level.SEVERE, SRC_CLASS, "Constructor", e.getLocalizedMessage());
		}
	}
	
	/**
	 * Control returns early for "v6", "v75" and unknown versions. Only the "v70" path runs the
	 * full sequence, and it ends by adding virtual hosts when a cluster is being migrated.
	 */
	@Override
	public void execute() {
		BSpaceConfigLogger.entering(SRC_CLASS, "execute");
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Start migrating Business Space runtime ...");
		try {
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Initializing the parameters ...");
			// A parameter error raises InvalidParameterNameException, which the last catch below
			// records. No migration step runs in that case.
			this.initialize();
			// A null sourceVersion passes initialize's check and throws at this equals call; the
			// generic catch records it.
			if(this.sourceVersion.equals("v6")){
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "The source version is -- " + this.sourceVersion);
				//Handle the lockeddown property
				this.migrateLockdownMode();
				// This return skips the completion log at the end of the method.
				return;
			} else if(this.sourceVersion.equals("v75")){
				// For this version the applications are redeployed and nothing else is changed.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "The source version is -- " + this.sourceVersion);
				
				//Step 1: deploy applications
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the applications ...");
				// The mapping is looked up for the cluster, or otherwise for the node and server
				// pair, before it is passed to updateApplications.
				String targetMapping = null;
				if(this.clusterName!=null){
					targetMapping = WBIConfigServiceHelper.getTargetMapping(session, this.clusterName);
				} else {
					targetMapping = WBIConfigServiceHelper.getTargetMapping(session, this.nodeName, this.serverName);
				}
				// Any exception from uninstalling or deploying ends the run here and is recorded
				// by the catch blocks.
				this.updateApplications(targetMapping);
				// Returns before the property, blob and widget steps, which apply only to the v70
				// path.
				return;
				
			} else if(this.sourceVersion.equals("v70")){
				// Steps run in a fixed order because later steps read what earlier ones write; for
				// example, handleTheme reads the theme flag key that step 3 sets.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "The source version is -- " + this.sourceVersion);
				
				//Step 1: deploy applications
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the applications ...");
				// Same target lookup as the v75 branch: cluster scope when clusterName is set,
				// otherwise node and server scope.
				String targetMapping = null;
				if(this.clusterName!=null){
					targetMapping = WBIConfigServiceHelper.getTargetMapping(session, this.clusterName);
				} else {
					targetMapping = WBIConfigServiceHelper.getTargetMapping(session, this.nodeName, this.serverName);
				}
				// Applications are redeployed before any configuration is pushed, so the later
				// admin commands run against the updated applications.
				this.updateApplications(targetMapping);
				
				//Step 2: migrate blob config // this process will generate "widgetUrlMap.xml" at the same time
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the blob configurations ...");
				// Also copies widgetUrlMap.xml and merges the old proxy settings into the new
				// proxy-config.xml.
				this.updateBlobConfig();
				
				//Step 3: migrate property config
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the property configurations ...");
				// Rewrites ConfigService.properties, including the themes flag key and the
				// directory paths that steps 6 and 7 depend on.
				this.updatePropertyConfig();
				
				//Step 4: update context menu
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the context menu configurations ...");
				// Replaces the context menu provider files in the profile and registers them
				// through the updateBlobConfig admin command with a provider suffix.
				this.updateContextMenu();
				
				//Step 5: update public folder
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the public directory ...");
				// The old public directory is backed up under the temp tree before the install
				// copy overwrites it.
				this.updatePublicDirectory();
				
				//Step 6: handle theme
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Handling the theme ...");
				// Must follow step 3, because it reads com.ibm.mashups.themes.flag.key from the
				// rewritten ConfigService.properties. If that key is missing, substring is called
				// on null and the run fails here.
				this.handleTheme();
				
				//Step 7: copy public files
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Copying the public files ...");
				// Copies into BusinessSpace.system/files, the path step 3 writes into
				// com.ibm.mashups.directory.files.
				this.copyPublicFiles();
				
				//Step 8: update core widgets
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the CORE widgets ...");
				// Next come the JVM arguments and an emptied widgets directory. A cluster run then
				// also gets virtual host aliases from the node and server named in the spaces
				// directory path.
				this.updateCoreWidgets();
								
				//Step 9: update JVM arguments
				this.updateJVMArguments();
				
				//clear the widgets directory
				this.clearWidgetsDirectory();
								
				//Step 10: update virtual host
				//check whether this is a cluster migration
				if(this.clusterName!=null){
					//this is a cluster migration
					this.addVirtualHosts();
				}

			} else {
				// An unrecognized version reaches here because initialize only logs it, so the
				// command ends with no changes and no exception.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "The source version is -- " + this.sourceVersion);
				// The completion log at the end of the method is skipped here as well.
				return;
			}
		} catch(WBIConfigException e){
			// Each handler logs the message and stores the exception on thisCmdResult, which is
			// how the caller sees the failure. Any steps that already finished keep their file and
			// configuration changes.
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", e.getLocalizedMessage());
			thisCmdResult.setException(e);
		} catch(IOException e2){
			// File copy or property edit failures that surface as IOException land here.
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", e2.getLocalizedMessage());
			thisCmdResult.setException(e2);
		} catch(Exception e2){
			// Catches everything else, including InvalidParameterNameException from initialize and
			// runtime exceptions such as a NullPointerException.
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", e2.getLocalizedMessage());
			thisCmdResult.setException(e2);
		}
		// Reached after a completed v70 run and after any caught exception, but not after the
		// early returns.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Complete migrating Business Space runtime ...");
	}
	
	/**
	 * Initialize the parameters
	 * @throws InvalidParameterNameException
	 * @throws WBIConfigException 
	 */
	private void initialize() throws InvalidParameterNameException, WBIConfigException{
		// Must run before any other private method, since all of them read the fields set here.
		BSpaceConfigLogger.entering(SRC_CLASS, "initialize");
		//get general info
		this.session = this.getConfigSession();
		// The result is attached and reset before validation, so an exception thrown below can
		// still be recorded on it by execute.
		this.setCommandResult(thisCmdResult);
		thisCmdResult.reset();
		this.configService = this.getConfigService();
		// The parameters are read as plain strings, and each one may be absent (null).
		this.serverName = (String) this.getParameter("serverName");
		this.nodeName = (String) this.getParameter("nodeName");
		this.clusterName = (String) this.getParameter("clusterName");
		// Values are logged before validation, so a rejected combination still appears in the log.
		logger.logp(Level.FINE, SRC_CLASS, "initialize", "serverName=" + this.serverName);
		logger.logp(Level.FINE, SRC_CLASS, "initialize", "nodeName=" + this.nodeName);
		logger.logp(Level.FINE, SRC_CLASS, "initialize", "clusterName=" + this.clusterName);
		this.sourceVersion = (String) this.getParameter("sourceVersion");
		logger.logp(Level.FINE, SRC_CLASS, "initialize", "sourceVersion=" + this.sourceVersion);
		
		//check the parameters
		this.errorMsg = "command parameter error";
		//Is this a cluster migration?
		if(this.clusterName == null || this.clusterName.equals("")){
			// An empty cluster name is stored as null so that every later test only checks for
			// null.
			BSpaceConfigLogger.logp(Level.FINER, SRC_CLASS, "initialize", "Cluster Name is null");
			this.clusterName = null;
			// A standalone run needs both nodeName and serverName. For example, nodeName "N1" with
			// no serverName is rejected here.
			if(this.nodeName==null){
				// The second constructor argument is the current field value, which is null at
				// this point.
				throw new InvalidParameterNameException(this.errorMsg, nodeName);
			} else if(this.serverName==null){
				throw new InvalidParameterNameException(this.errorMsg, serverName);
			}
		} else {
			// A cluster run must not also name a node or server; supplying either one is rejected.
			BSpaceConfigLogger.logp(Level.FINER, SRC_CLASS, "initialize", "Cluster Name is not null");
			// For example, clusterName "C1" together with nodeName "N1" fails here before any file
			// is touched.
			if(this.nodeName!=null){
				throw new InvalidParameterNameException(this.errorMsg, nodeName);
			}
			if(this.serverName!=null){
				throw new InvalidParameterNameException(this.errorMsg, serverName);
			}
		}
		//make sure source version is correct
		if(!this.sourceVersion.equals("v6") && !this.sourceVersion.equals("v70") && !this.sourceVersion.equals("v75")){
			// This is only logged and does not stop the run; execute then takes its fallback
			// branch. A null sourceVersion already throws at the first equals in the check.
			logger.logp(Level.SEVERE, SRC_CLASS, "initialize", "The source version is incorrect!");
		}
		
		//get basic info
		this.cellName = WBIConfigServiceHelper.getCellName(this.session);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "cellName=" + this.cellName);
		
		//generate profileConfigServicePropertiesFilepath
		if(this.clusterName == null){
			// With node "N1" and server "S1" the path becomes
			// <profile>/BusinessSpace/N1/S1/mm.runtime.prof/config/ConfigService.properties.
			this.profileConfigServicePropertiesFilepath = profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config" +	File.separator + "ConfigService" + 
				".properties";
		} else {
			// With cluster "C1" the node and server levels are dropped:
			// <profile>/BusinessSpace/C1/mm.runtime.prof/config/ConfigService.properties.
			this.profileConfigServicePropertiesFilepath = profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config" +	File.separator + "ConfigService" + 
				".properties";
		}
		// Existence is not checked here; the first method that reads or copies the file fails if
		// it is missing.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "profileConfigServicePropertiesFilepath = " + this.profileConfigServicePropertiesFilepath);
		// The exit trace is reached only when no parameter check has thrown.
		BSpaceConfigLogger.exiting(SRC_CLASS, "initialize");
	}
	
	/**
	 * Update the applications
	 * @throws Exception 
	 */
	private void updateApplications(String targetMapping) throws Exception{
		// Removes two fixed applications if they are deployed, then runs the deployMashupsEAR
		// admin command for every .ear file in the install directory. The targetMapping argument
		// is not read in this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateApplications");
		// Source directory: <install>/installableApps/BusinessSpace.
		String appsDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "installableApps"
			+ File.separator + "BusinessSpace";
		// The same suffix is appended to the names being uninstalled and is passed to each
		// deployment, so the names stay consistent for this target.
		String appNameSuffix = BSpaceAdminHelper.generateAppNameSuffix(this.nodeName, this.serverName, this.clusterName);
		//uninstall other applications
		String[] appsToBeUninstalled = new String[]{ "BSpaceWebformsEnabler", 
				"BusinessSpaceHelpEAR"};
		// An instance is created because isApplicationExists and uninstallApplication are called
		// on an object, unlike the static helpers used elsewhere.
		BSpaceAdminHelper helper = new BSpaceAdminHelper();
		for(int i=0;i<appsToBeUninstalled.length;i++){
			// The existence check lets a rerun skip applications that are already gone, instead of
			// failing on the uninstall.
			if(helper.isApplicationExists(session, appsToBeUninstalled[i] + appNameSuffix)){
				helper.uninstallApplication(session, appsToBeUninstalled[i] + appNameSuffix);
			}
		}
		// If the directory is missing or unreadable, listFiles returns null and the length check
		// in the loop below throws.
		File[] applications = (new File(appsDir)).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The suffix match is case-sensitive, so a file named "X.EAR" is skipped.
				if(name.endsWith(".ear")){
					return true;
				}
				return false;
			}
		});

		// Deployment order follows listFiles, which guarantees no particular order.
		for(int i=0;i<applications.length;i++){
			//deploy the application according to different targets
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateApplications", "updating application name = " + applications[i].getName().substring(0, applications[i].getName().length()-4));
			// A fresh map is built for each file. Whichever of the cluster or the node/server
			// values is unset is passed as null.
			Map<String, String> deployMashupsEARMap = new HashMap<String, String>();
			deployMashupsEARMap.put("serverName", this.serverName);
			deployMashupsEARMap.put("nodeName", this.nodeName);
			deployMashupsEARMap.put("clusterName", this.clusterName);
			deployMashupsEARMap.put("earFileName", applications[i].getAbsolutePath());
			deployMashupsEARMap.put("appNameSuffix", appNameSuffix);
			// A failing deployment throws WBIConfigException, and any remaining files in the array
			// are not deployed.
			BSpaceMigrationUpdateRuntimeTask.deployMashupsEAR(this.session, deployMashupsEARMap);
		}
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateApplications");
	}
	
	/**
	 * Migrate the blob configurations
	 * @throws Exception 
	 * @throws WBIConfigException 
	 */
	private void updateBlobConfig() throws WBIConfigException, Exception{
		// Copies every non-property, non-catalog file from the install config directory into the
		// profile config directory, backing up each profile file that already exists. It then
		// merges the proxy settings, refreshes widgetUrlMap.xml and registers the directory
		// through the updateBlobConfig admin command.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateBlobConfig");
		// Source of the blob files: <install>/BusinessSpace/mm.runtime/config.
		String wasPropsDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "BusinessSpace" +
			File.separator + "mm.runtime"	+ File.separator + "config";
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateBlobConfig", "wasPropsDir = " + wasPropsDir);
		
		String profPropsDir = null;
		// Target is the per-node/server or per-cluster config directory, the same layout used for
		// ConfigService.properties.
		if(this.clusterName == null){
			profPropsDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config";
		} else {
			profPropsDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config";
		}
		// Only logs the target directory; existence is not checked before the copies below.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateBlobConfig", "profPropsDir = " + profPropsDir);
		
		// Rejects names ending in ".properties" (handled by updatePropertyConfig) or starting with
		// "catalog". Every other name, including any subdirectory, is accepted.
		File[] blobConfig = (new File(wasPropsDir)).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if(name.endsWith(".properties") || name.startsWith("catalog")){
					return false;
				}
				return true;	
			}
		});
		// A missing install directory makes listFiles return null, and this loop then throws.
		for(int i=0;i<blobConfig.length;i++){
			//back up the existing config
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateBlobConfig", "blobConfigFile = " + blobConfig[i]);
			// Only files already in the profile are backed up; new files are copied without a
			// backup.
			if(new File(profPropsDir, blobConfig[i].getName()).exists()){
				// Backup target:
				// <profile>/temp/BusinessSpace/<node>/<server>/mm.runtime.prof/config/<name>,
				// built from nodeName and serverName.
				FileUtilities.copyFile(new File(profPropsDir, blobConfig[i].getName()), new File(BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "temp" + File.separator + "BusinessSpace" +
						File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
						File.separator + "config", blobConfig[i].getName()), true);
			}
			// The copy is made with its overwrite flag set, so the install version replaces the
			// profile version.
			FileUtilities.copyFile(blobConfig[i], new File(profPropsDir, blobConfig[i].getName()), true);
		}
		
		//handle the proxy config file
		String tempProxyConfig = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "temp" + File.separator + "BusinessSpace" +
			File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
			File.separator + "config" + File.separator + "proxy-config.xml";
		// The newly copied install file is the merge target, and the backup created in the loop
		// above is the merge source.
		String profProxyConfig = profPropsDir + File.separator + "proxy-config.xml";
		// XML and file errors are logged but not rethrown, so the run continues with the unmerged
		// install proxy file. A profile with no earlier proxy-config.xml ends up here, because the
		// backup file does not exist.
		try {
			BSpaceMigrationUpdateRuntimeTask.proceedProxyConfig(tempProxyConfig, profProxyConfig);
		} catch (ParserConfigurationException e) {
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "updateBlobConfig", e.getLocalizedMessage());
		} catch (SAXException e) {
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "updateBlobConfig", e.getLocalizedMessage());
		} catch (IOException e) {
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "updateBlobConfig", e.getLocalizedMessage());
		} catch (BSpaceConfigException e) {
			BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "updateBlobConfig", e.getLocalizedMessage());
		}
		
		//handle the widgetUrlMap file
		this.updateWidgetUrlMapFile();
		
		//migrate the config
		Map<String, String> updateBlobConfigMap = new HashMap<String, String>();
		// Parameters for the updateBlobConfig admin command. The dm* entries are sent as empty
		// strings and the target is given by node/server or cluster.
		updateBlobConfigMap.put("serverName", this.serverName);
		updateBlobConfigMap.put("nodeName", this.nodeName);
		updateBlobConfigMap.put("clusterName", this.clusterName);
		updateBlobConfigMap.put("dmHost", "");
		updateBlobConfigMap.put("dmPort", "");
		updateBlobConfigMap.put("dmUser", "");
		updateBlobConfigMap.put("dmPassword", "");
		// The command reads the whole profile config directory that was just populated.
		updateBlobConfigMap.put("propertyDirectoryName", profPropsDir);
		updateBlobConfigMap.put("prefix", "Mashups_");
		// Calls the public two-argument overload, which invokes the admin command; it does not
		// recurse into this method.
		this.updateBlobConfig(this.session, updateBlobConfigMap);
		// Reached only when the command returns without throwing; a WBIConfigException from it
		// propagates to execute.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateBlobConfig");
	}

	/**
	 * Replaces the profile's widgetUrlMap.xml with the install copy, with no backup, and then lets
	 * the helper add entries. The helper is given only node, server and cluster names, not the
	 * path computed here.
	 */
	private void updateWidgetUrlMapFile() throws Exception{
		// The entry and exit trace names differ from the method name.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateWidgetUrlMap");
		//generate the full path for widgetUrlMap.xml in both websphere and profile
		String urlMapFileName = "widgetUrlMap.xml";
		// Source: <install>/BusinessSpace/mm.runtime/config/widgetUrlMap.xml.
		String wasUrlMapFilepath = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator 
				+ "BusinessSpace"+ File.separator + "mm.runtime"+ File.separator 
				+ "config"+ File.separator + urlMapFileName;
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateWidgetUrlMap", "wasUrlMapFilepath = " + wasUrlMapFilepath);
		
		String profileUrlMapFilePath = null;
		// Target follows the same per-node/server or per-cluster config layout as the other
		// profile files.
		if(this.clusterName == null){
			profileUrlMapFilePath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + urlMapFileName;
		} else {
			profileUrlMapFilePath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + urlMapFileName;
		}
		// Only logs the target path before the copy.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateWidgetUrlMap", "profileUrlMapFilePah = " + profileUrlMapFilePath);
		//copy the file to mm.runtime.prof
		FileUtilities.copyFile(new File(wasUrlMapFilepath), new File(profileUrlMapFilePath), true);
		//add the new entries into widgetUrlMap.xml
		BSpaceAdminHelper.addEntriesInWidgetUrlMap(this.nodeName, this.serverName, this.clusterName);
		// Reached once the helper has added its entries without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateWidgetUrlMap");
	}
	
	/**
	 * Two passes. The first parses the old file and reads its socket-timeout value and ipfilter
	 * allow/deny entries. The second parses the new file, writes that timeout into it, appends one
	 * new ipfilter element holding the collected entries, and saves the result back to
	 * newProxyFile.
	 */
	private static void proceedProxyConfig(String proxyBackupFile, String newProxyFile) throws ParserConfigurationException, SAXException, IOException, BSpaceConfigException{		
		// Stays null when the old file has no socket-timeout entry; the new file's timeout is then
		// left as it is.
		String socketTimeout = null;
		// Namespace awareness is needed because element names are later compared through
		// getLocalName.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		//do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External entity resolution is switched off for both general and parameter entities
		// before the builder is created.
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The one builder is reused for both parses, one after the other.
		DocumentBuilder db = dbf.newDocumentBuilder();
		// A missing backup file throws IOException here, which updateBlobConfig catches and logs.
		Document doc = db.parse(new File(proxyBackupFile));
		
		//Step 1: get the Meta-data info
		Node node; 
		// Reused as the candidate sibling while the children of a meta-data element are scanned
		// for the value.
		Node node2;
		// getElementsByTagName matches the qualified name, so elements are found only when the
		// file uses the literal "proxy" prefix.
		NodeList metaDataList = doc.getElementsByTagName("proxy:meta-data");
		// Every meta-data block is scanned, so if several hold socket-timeout, the last one wins.
		for (int i=0; i<metaDataList.getLength(); i++){
			// node is reused for the children below; each outer pass fetches its element from the
			// list again.
			node = metaDataList.item(i);
			NodeList nodeChildren = node.getChildNodes();
			// Scans the children of one meta-data element for a name element whose text is
			// "socket-timeout".
			for(int j=0; j<nodeChildren.getLength(); j++){
				node = nodeChildren.item(j);
				if(node.getNodeType() == Node.ELEMENT_NODE){
					String nodeName = node.getLocalName();
					// An empty name element has no first child, so getFirstChild returns null and
					// the call throws.
					if(nodeName.equals("name") && node.getFirstChild().getNodeValue().equals("socket-timeout")){
						// Once the name is matched, the siblings are searched again from the start
						// for the value element.
						for(int k=0; k<nodeChildren.getLength(); k++){
							node2 = nodeChildren.item(k);
							if(node2.getNodeType() == Node.ELEMENT_NODE){
								nodeName = node2.getLocalName();
								if(nodeName.equals("value")){
									socketTimeout = node2.getFirstChild().getNodeValue();
									// This break leaves only the k loop; the outer loops keep
									// scanning.
									break;
								}
							}
						}
					}
				}
			}
		}
		
		//Step 2: handle the IP filter
		List<String> allowIP = new ArrayList<String>();
		// Deny entries are collected separately from allow entries.
		List<String> denyIP = new ArrayList<String>();
		NodeList IPFilterList = doc.getElementsByTagName("proxy:ipfilter");
		// With no ipfilter in the old file, both lists stay empty and no filter is added to the
		// new file.
		if(IPFilterList.getLength()>0){
			for (int i=0; i<IPFilterList.getLength(); i++){
				//get the ipfilter child nodes
				node = IPFilterList.item(i);
				NodeList nodeChildren = node.getChildNodes();
				for (int j=0; j<nodeChildren.getLength(); j++){
					node = nodeChildren.item(j);
					// Text and whitespace nodes return a null local name, which the check below
					// skips.
					String nodeName = node.getLocalName();
					if(nodeName!=null){//just in case there are empty text nodes		
						if(nodeName.equals("allow")){
							// Takes the first child's text; an empty allow element would throw
							// here.
							allowIP.add(node.getFirstChild().getNodeValue());
						} else if(nodeName.equals("deny")){
							// Deny entries are read the same way as allow entries.
							denyIP.add(node.getFirstChild().getNodeValue());
						}
					}
				}
			}
		}
		
		// doc now refers to the new file, which the rest of the method edits.
		doc = db.parse(new File(newProxyFile));
		//set the socket timeout value
		if(socketTimeout!=null){
			// Uses the same search as the first pass, this time to overwrite the text of the value
			// element.
			metaDataList = doc.getElementsByTagName("proxy:meta-data");
			// Every matching meta-data block in the new file receives the old timeout.
			for (int i=0; i<metaDataList.getLength(); i++){
				// As in the first pass, node is reused for the children of each meta-data element.
				node = metaDataList.item(i);
				NodeList nodeChildren = node.getChildNodes();
				// Looks for the socket-timeout name element among the children.
				for(int j=0; j<nodeChildren.getLength(); j++){
					node = nodeChildren.item(j);
					if(node.getNodeType() == Node.ELEMENT_NODE){
						String nodeName = node.getLocalName();
						// Matches the same socket-timeout name element as the first pass.
						if(nodeName.equals("name") && node.getFirstChild().getNodeValue().equals("socket-timeout")){
							// Rescans the siblings from the start to find the value element to
							// overwrite.
							for(int k=0; k<nodeChildren.getLength(); k++){
								node2 = nodeChildren.item(k);
								if(node2.getNodeType() == Node.ELEMENT_NODE){
									nodeName = node2.getLocalName();
									if(nodeName.equals("value")){
										// Replaces the text in place, so the new file keeps its
										// own element layout.
										node2.getFirstChild().setNodeValue(socketTimeout);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		//save the denied and allowed IP addresses
		if((allowIP.size()+denyIP.size())>0){
			// createElement is not namespace-aware, so the prefix is written literally as part of
			// the element name.
			Element ipFilter = doc.createElement("proxy:ipfilter");
			// Appended at the end of the root element, after any content already there.
			doc.getDocumentElement().appendChild(ipFilter);
			// Fresh elements are created for each entry below.
			Element allow, deny;
			// Allow entries are written first, in the order they were read.
			for(int i=0; i<allowIP.size(); i++){
				// The allow element name also carries the literal prefix.
				allow = doc.createElement("proxy:allow");
				allow.appendChild(doc.createTextNode( allowIP.get(i).toString()));
				// Each allow element is added to the new filter.
				ipFilter.appendChild(allow);
			}
			// Deny entries follow all allow entries, in the order they were read.
			for(int i=0; i<denyIP.size(); i++){
				// The deny element name also carries the literal prefix.
				deny = doc.createElement("proxy:deny");
				deny.appendChild(doc.createTextNode( denyIP.get(i).toString()));
				// Each deny element is added to the new filter.
				ipFilter.appendChild(deny);
			}
		}
		// Overwrites the new file with the edited document; the backup file is not changed.
		XMLWriter.save(doc, URI.createFileURI(newProxyFile));
	}
	/**
	 * Migrate the property configurations
	 * @throws IOException 
	 * @throws WBIConfigException 
	 */
	private void updatePropertyConfig() throws WBIConfigException, IOException{
		// Each of the four files is copied from the install tree into the profile and then
		// registered through the updatePropertyConfig admin command. ConfigService.properties is
		// the only one whose old values are carried over.
		BSpaceConfigLogger.entering(SRC_CLASS, "updatePropertyConfig");
		// Runs first; it copies and registers CacheService.properties without carrying over old
		// values.
		this.updateCacheServiceProperties();
		// Must finish before handleTheme, which reads the themes flag key written here.
		this.updateConfigServiceProperties();
		// Also adds the bannerHtml mapping before registering the file.
		this.updateDynamicSpotMappingProperties();
		// Registers the install copy of Endpoints.properties as it is.
		this.updateEndpointsProperties();
		// Any failure above propagates to execute, and the remaining files are not processed.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updatePropertyConfig");

	}
	
	/**
	 * Update the context menu
	 * @throws Exception 
	 */
	private void updateContextMenu() throws Exception{
		// Backs up the profile context menu directory, replaces it with the install copy and
		// registers it through the updateBlobConfig admin command. The extra "suffix" parameter
		// tells this call apart from the config directory registration.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateContextMenu");
		// Source: <install>/BusinessSpace/mm.runtime/ContextMenu_Provider.
		String wasContextMenuDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + 
			"BusinessSpace" + File.separator + "mm.runtime" + 
			File.separator + "ContextMenu_Provider";
		// Only logs the source directory.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateContextMenu", "wasContextMenuDir = " + wasContextMenuDir);
		
		String profContextMenuDir = null;
		// Target follows the per-node/server or per-cluster layout under mm.runtime.prof.
		if(this.clusterName == null){
			profContextMenuDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "ContextMenu_Provider";
		} else {
			profContextMenuDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" + 
				File.separator + "ContextMenu_Provider";
		}
		// Only logs the target directory.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateContextMenu", "profContextMenuDir = " + profContextMenuDir);
		
		//backup the property files
		FileUtilities.copyDirectory(new File(profContextMenuDir), new File(BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "temp" + File.separator + "BusinessSpace" +
			File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
			File.separator + "ContextMenu_Provider"), true);
		//copy the property files from websphere to profile
		FileUtilities.copyDirectory(new File(wasContextMenuDir), new File(profContextMenuDir), true);
		
		//call updateBlobConfig
		Map<String, String> updateBlobConfigMap = new HashMap<String, String>();
		// The target is given by node/server or cluster, exactly as in the other admin command
		// calls.
		updateBlobConfigMap.put("serverName", this.serverName);
		updateBlobConfigMap.put("nodeName", this.nodeName);
		updateBlobConfigMap.put("clusterName", this.clusterName);
		// The dm* entries are sent as empty strings, as in every other admin command call here.
		updateBlobConfigMap.put("dmHost", "");
		updateBlobConfigMap.put("dmPort", "");
		updateBlobConfigMap.put("dmUser", "");
		updateBlobConfigMap.put("dmPassword", "");
		// Points the command at the freshly copied provider directory.
		updateBlobConfigMap.put("propertyDirectoryName", profContextMenuDir);
		// The same "Mashups_" prefix is used in every admin command call here.
		updateBlobConfigMap.put("prefix", "Mashups_");
		// Only this call passes a suffix.
		updateBlobConfigMap.put("suffix", "ContextMenu_Provider");
		// Calls the public overload that runs the admin command.
		this.updateBlobConfig(this.session, updateBlobConfigMap);
		// Reached only when the command returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateContextMenu");
	}

	/**
	 * Backs up the profile's public directory into the temp tree, then overlays the install copy.
	 * No admin command is run for this directory.
	 */
	private void updatePublicDirectory() throws Exception{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "updatePublicDirectory");
		// Source: <install>/BusinessSpace/mm.runtime/public.
		String wasPublicDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "BusinessSpace" +
			File.separator + "mm.runtime" + File.separator + "public";
		// Target follows the same per-node/server or per-cluster layout as the other profile
		// directories.
		String profPublicDir = null;
		// Standalone target: <profile>/BusinessSpace/<node>/<server>/mm.runtime.prof/public.
		if(this.clusterName == null){
			profPublicDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
			File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
			File.separator + "public";
		} else {
			// Cluster target: <profile>/BusinessSpace/<cluster>/mm.runtime.prof/public.
			profPublicDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" + File.separator + "public";
		}
		//backup mm.runtime.prof/public 
		FileUtilities.copyDirectory(new File(profPublicDir), new File(BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "temp" + File.separator + "BusinessSpace" +
			File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
			File.separator + "public"), true);
		//copy from websphere
		FileUtilities.copyDirectory(new File(wasPublicDir), new File(profPublicDir), true);
		// Reached once both directory copies have finished.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updatePublicDirectory");
	}
	
	/**
	 * Copies the install themes into the shared BusinessSpace.system/themes directory, which is
	 * not per node, server or cluster. It then writes "true" into the flag file named by the
	 * themes flag key.
	 */
	private void handleTheme() throws Exception{
		// Source: <install>/BusinessSpace/themes.
		String wasThemesDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "BusinessSpace" +
			File.separator + "themes";
		// Matches the com.ibm.mashups.directory.themes value that updateConfigServiceProperties
		// sets.
		String profThemesDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace.system" +
			File.separator + "themes";
		//read the configure file properties
		String configServiceFilePropertyValue = BSpaceAdminHelper.getConfigServiceFilePropertyValue(this.profileConfigServicePropertiesFilepath, "com.ibm.mashups.themes.flag.key");
		//copy to profile
		FileUtilities.copyDirectory(new File(wasThemesDir), new File(profThemesDir), true);
		//write the theme flag file
		FileUtilities.writeToFile("true", new File(BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + configServiceFilePropertyValue.substring(6)));
	}
	
	/**
	 * Copies the install public files into the shared BusinessSpace.system/files directory, the
	 * path that updateConfigServiceProperties writes into com.ibm.mashups.directory.files.
	 */
	private void copyPublicFiles() throws Exception{
		// Source: <install>/BusinessSpace/mm.runtime/public/files.
		String wasFilesDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "BusinessSpace" +
			File.separator + "mm.runtime" + File.separator + "public" + 
			File.separator + "files";
		// Target: <profile>/BusinessSpace.system/files.
		String profFilesDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace.system" +
			File.separator + "files";
		
		// The copy runs with its overwrite flag set; nothing is backed up first.
		FileUtilities.copyDirectory(new File(wasFilesDir), new File(profFilesDir), true);
	}
	
	/**
	 * Update business space core widgets
	 * @throws Exception 
	 */
	private void updateCoreWidgets() throws Exception{
		// Registers the install CORE widgets through the updateBusinessSpaceWidgets admin command.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateCoreWidgets");
		// Source: <install>/BusinessSpace/widgets/CORE.
		String coreWidgetsDir = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator + "BusinessSpace" +
			File.separator + "widgets" + File.separator + "CORE";
		
		//update core widgets
		Map<String, String> updateBusinessSpaceWidgetsMap = new HashMap<String, String>();
		// The target is given by node/server or cluster, as in the other calls.
		updateBusinessSpaceWidgetsMap.put("serverName", this.serverName);	
		updateBusinessSpaceWidgetsMap.put("nodeName", this.nodeName);			
		updateBusinessSpaceWidgetsMap.put("clusterName", this.clusterName);
		// The widgets directory passed to the command is the install CORE directory.
		updateBusinessSpaceWidgetsMap.put("widgets", coreWidgetsDir);	
		// Passed as the string "true", since every parameter in the map is a String.
		updateBusinessSpaceWidgetsMap.put("noEndpoints", "true");	
		// Calls the public overload that runs the admin command.
		this.updateBusinessSpaceWidgets(this.session, updateBusinessSpaceWidgetsMap);
		// Reached only when the command returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateCoreWidgets");
	}
	
	/**
	 * Update JVM arguments required by mashups
	 * @throws Exception 
	 */
	private void updateJVMArguments() throws Exception{
		// Entry trace for the JVM argument step.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateJVMArguments");
		// The helper is given the node, server and cluster names so that it can choose the right
		// scope itself.
		BSpaceAdminHelper.addGenericJVMArgumentForMashupRequirement(this.session, this.nodeName, this.serverName, this.clusterName);
		// Reached only when the helper returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateJVMArguments");
	}
	
	/**
	 * Leaves an empty widgets directory for the target, removing any widgets left from the earlier
	 * version.
	 */
	private void clearWidgetsDirectory() throws IOException{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "clearWidgetsDirectory");
		//generate widgets directory
		String widgetsDir = null;
		// Standalone path: <profile>/BusinessSpace/<node>/<server>/widgets; a cluster uses
		// <profile>/BusinessSpace/<cluster>/widgets.
		if(this.clusterName == null){
			widgetsDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "widgets";
		} else {
			// The cluster path drops the node and server levels.
			widgetsDir = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "widgets";
		}
		//delete
		if(new File(widgetsDir).exists()){
			// The whole folder is removed, including its contents.
			FileUtilities.deleteFolder(widgetsDir);
		}
		
		//make sure the widgets directory exits
		if(!new File(widgetsDir).exists()){
			// The return value of mkdirs is not checked, so a failed create is not reported.
			new File(widgetsDir).mkdirs();
		}
		// Exit trace for this method.
		BSpaceConfigLogger.exiting(SRC_CLASS, "clearWidgetsDirectory");
	}
	
	/**
	 * Update the cache service properties
	 * @throws WBIConfigException 
	 */
	private void updateCacheServiceProperties() throws WBIConfigException{
		// Overwrites the profile CacheService.properties with the install copy, keeping no backup,
		// and registers it through the updatePropertyConfig admin command.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateCacheServiceProperties");
		//generate the full path for CacheService.properties in both websphere and profile
		String wasCacheServicePropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator 
			+ "BusinessSpace" + File.separator + "mm.runtime" + File.separator 
			+ "config" + File.separator	+ "CacheService" 
			+ ".properties";
		// Only logs the source path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateCacheServiceProperties", "wasCacheServicePropertiesFilepath = " + wasCacheServicePropertiesFilepath);
		String profileCacheServicePropertiesFilepath = null;
		// Target uses the same per-node/server or per-cluster config layout.
		if(this.clusterName == null){
			profileCacheServicePropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + "CacheService" + ".properties";
		} else {
			profileCacheServicePropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + "CacheService" + ".properties";
		}
		// Only logs the target path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateCacheServiceProperties", "profileCacheServicePropertiesFilepath = " + profileCacheServicePropertiesFilepath);
		//copy the file to mm.runtime.prof
		FileUtilities.copyFile(new File(wasCacheServicePropertiesFilepath), new File(profileCacheServicePropertiesFilepath), true);
		//migrate the property to property config
		Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
		// The target is given by node/server or cluster.
		updatePropertyConfigMap.put("serverName", this.serverName);
		updatePropertyConfigMap.put("nodeName", this.nodeName);
		updatePropertyConfigMap.put("clusterName", this.clusterName);
		// The dm* entries are sent as empty strings.
		updatePropertyConfigMap.put("dmHost", "");
		updatePropertyConfigMap.put("dmPort", "");
		updatePropertyConfigMap.put("dmUser", "");
		updatePropertyConfigMap.put("dmPassword", "");
		// Points the command at the file that was just copied.
		updatePropertyConfigMap.put("propertyFileName", profileCacheServicePropertiesFilepath);
		updatePropertyConfigMap.put("prefix", "Mashups_");
		// Calls the public overload that runs the admin command.
		this.updatePropertyConfig(this.session, updatePropertyConfigMap);
		// Reached only when the command returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateCacheServiceProperties");

	}
	
	/**
	 * Builds the new ConfigService.properties in six stages: back up the profile file, copy the
	 * install version over it, carry listed values over from the backup, force fixed values,
	 * register the file, then delete the backup. The forced values come after the carry-over, so
	 * they win over any old value.
	 */
	private void updateConfigServiceProperties() throws WBIConfigException, IOException{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateConfigServiceProperties");
		// Source: <install>/BusinessSpace/mm.runtime/config/ConfigService.properties.
		String wasConfigServicePropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator 
			+ "BusinessSpace" + File.separator + "mm.runtime" + File.separator 
			+ "config" + File.separator + "ConfigService"
			+ ".properties";
		// Only logs the source path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateConfigServiceProperties", "wasConfigServicePropertiesFilepath = " + wasConfigServicePropertiesFilepath);
		
		//backup the file
		FileUtilities.copyFile(new File(this.profileConfigServicePropertiesFilepath), new File(this.profileConfigServicePropertiesFilepath+".backup"), true);
		// Overwrites the profile file; the old values now exist only in the .backup copy.
		FileUtilities.copyFile(new File(wasConfigServicePropertiesFilepath), new File(this.profileConfigServicePropertiesFilepath), true);
		
		//copy the properties
		String[] properties = new String[]{"com.ibm.mashups.directory.root", "com.ibm.mashups.directory.public", "com.ibm.mashups.directory.templates", "com.ibm.mashups.directory.spaces", 
				"com.ibm.mashups.directory.oob_status", "com.ibm.mashups.proxy.url", "com.ibm.mashups.proxy.defaultpath", 
				"com.ibm.mashups.url.logout", "com.ibm.mashups.url.login", "com.ibm.mashups.url.anonymous", "com.ibm.mashups.hub.url", 
				"com.ibm.mashups.productname", 
				"com.ibm.mashups.server", "com.ibm.mashups.contextroot", "com.ibm.mashups.contextroot.builder", "com.ibm.mashups.contextroot.theme.temp", 
				"com.ibm.mashups.contextroot.enabler", "com.ibm.mashups.contenthandler.public", "com.ibm.mashups.contenthandler.private", 
				"com.ibm.mashups.embedding.public", "com.ibm.mashups.embedding.private",
				"available.locales", "default.locale", "default.locale.fallback", "enlarge.locale.prefixes", "com.ibm.mashups.common.js", 
				"com.ibm.mm.framework.model.ac", "com.ibm.mm.framework.model.catalog", "com.ibm.mm.framework.model.navigation",
				"com.ibm.mm.framework.model.layout", "com.ibm.mm.framework.model.preference", "com.ibm.mm.framework.model.theme",
				"com.ibm.mm.framework.model.community", "com.ibm.mm.framework.model.space", "com.ibm.mm.framework.model.template",
				"com.ibm.mm.framework.model.filestore", 
				"com.ibm.mashups.theme.defaultThemeId", "com.ibm.mashups.maxFragmentSizeInKb", 
				"com.ibm.mashups.user.displayName", "com.ibm.mashups.group.displayName", "com.ibm.mashups.user.search.attributes",
				"com.ibm.mashups.group.search.attributes", "com.ibm.mashups.user.stripWildcards", 
				"com.ibm.mashups.openDeployment", "deploy.timeout", "deploy.size.max", "com.ibm.mashups.adminGroupName", "displaySpaceAdminFeaturesGroup", "com.ibm.mashups.multipart.enabled", "com.ibm.mashups.multipart.correlatehosts", 
				"pageLoadOptimization", "pageLoadOptimizationTheme", "pageLoadOptimizationAppWidgets", 
				"isDebug", "traceConfig", "dojo.debugAtAllCosts", "allowPublishLogging" , "allowPublishTracing", "popupConsole",
				"pageSourceReadOnly", "autoAcceptSharedGroupName", "autoWiringDefaultEnabled",
				"userIdKey", "groupCNKey","tunnel.mode", "x-method-override.enabled", "schemaName", "sandboxenabled", "subdomainreuse", "com.ibm.mashups.catalog.group.includes", 
				"navstate.persistence.url", "navstate.persistence.pstore", "navstate.persistence.url.limit", "navstate.huffmannencode.enabled", 
				"com.ibm.mashups.default.template", "com.ibm.mashups.welcome.space", "com.ibm.mashups.welcome.space.name", "com.ibm.mashups.sandbox.force.disable",
				"wps.mappingurl.portal_url_identifier","createSpaceOnTemplateMode", "favorite.spaces.maximum.number", "ConfigProvider.Endpoints", "ConfigProvider.ContextMenu_Provider", "enable_import_export_space", 
				"noSecurityAdminInternalUserOnly", "MashupAdminForOOBSpace", "com.ibm.mashups.widgetBuilder.enabled", "com.ibm.mashups.anonymous.mode", "com.ibm.mashups.anonymous.mode.locked.on", 
				"com.ibm.mashups.webdav.limit.public.folders", "com.ibm.mashups.default.user.display.prop", "com.ibm.mashups.default.group.display.prop",  
				"gzipSupport", "byteRangeSupport", "webDavSupport", "com.ibm.mashups.anonUserId", "com.ibm.mashups.allAuthGroupId" };
		// A key that is absent from the backup keeps the install default.
		String backupPropertyValue = null;
		for(int i=0; i<properties.length; i++){
			//get back up value
			backupPropertyValue = BSpaceAdminHelper.getConfigServiceFilePropertyValue(this.profileConfigServicePropertiesFilepath+".backup", properties[i]);
			// The carried-over values include com.ibm.mashups.directory.templates, which the
			// themes flag key is derived from below.
			if(backupPropertyValue!=null){
				// Each value carried over is written into the new file under the same key.
				BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, properties[i], backupPropertyValue);
			}
		}
		
		//replace the properties
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mm.framework.model.theme", "rdbms.persistence.theme");
		// Forces the multipart flag on, whatever value was carried over.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.multipart.enabled", "true");
		// Forces the URL navigation state keys.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"navstate.persistence.url", "pid,cp,sparams");
		// Forces the persistent store navigation state keys.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"navstate.persistence.pstore", "w,h,st,pid,sid,pageselection");
		// Uses a forward slash regardless of File.separator; for example, an install root of
		// /opt/x gives /opt/x/BusinessSpace.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.directory.root", wasInstallRoot + "/BusinessSpace");
		// Forces the list of common script files.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.common.js", "/BusinessSpace/com/ibm/bspace/common/util/widget/bspacebase.js,/BusinessSpace/com/ibm/bspace/common/util/widget/bspacehelpers.js,/BusinessSpace/com/ibm/bspace/common/util/ui/bspacecommonui.js");
		// Sets the builder content shelf mode.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.builder.contentShelf.mode", "mashups");
		// Forces the locale list, replacing any value carried over.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"available.locales", "fr,de,it,zh,zh-tw,es,pt,pt-br,ja,ko,ar,he,iw,el,tr,hu,cs,ru,pl,ro,da,fi,nb,nl,no,sk,sv,ROOT");
		// Sets the webDAV anonymous mode flag.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.webdav.anonymous.mode", "true");
		// Unlike the other calls, this one adds a new key and passes a description with it.
		BSpaceAdminHelper.addConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, "com.ibm.bspace.login.style", 
				"bspace", "The webDAV login subfolder containing login style files");
		// Sets the template provider.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.templateProvider", "bspace");
		// Adds the five localization copy flags.
		this.supportMultiLanguage(this.profileConfigServicePropertiesFilepath);
		
		//this flag should always be set as false
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.javascript.layer.split", "false");
		//the following three flags should be changed
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"pageLoadOptimization", "false");
		// Forces page load optimization for the theme on.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"pageLoadOptimizationTheme", "true");
		// Forces page load optimization for application widgets off.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"pageLoadOptimizationAppWidgets", "false");
		
		//replace the themes path
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.directory.themes", "BusinessSpace.system/themes");
		//replace the files path
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.directory.files", "BusinessSpace.system/files");
		
		//point the theme flag key to importThemes.txt next to the templates directory
		String configServiceFilePropertyValue = BSpaceAdminHelper.getConfigServiceFilePropertyValue(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.directory.templates");
		// For example, templates "a/b/templates" gives "../../a/b/themes/importThemes.txt". A
		// value without "/" makes lastIndexOf return -1, and substring then throws.
		BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
				"com.ibm.mashups.themes.flag.key", "../../" + configServiceFilePropertyValue.substring(0, configServiceFilePropertyValue.lastIndexOf("/")) + "/themes/importThemes.txt");
		
		//call update property config
		Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
		// The target is given by node/server or cluster.
		updatePropertyConfigMap.put("serverName", this.serverName);
		updatePropertyConfigMap.put("nodeName", this.nodeName);
		updatePropertyConfigMap.put("clusterName", this.clusterName);
		// The dm* entries are sent as empty strings.
		updatePropertyConfigMap.put("dmHost", "");
		updatePropertyConfigMap.put("dmPort", "");
		updatePropertyConfigMap.put("dmUser", "");
		updatePropertyConfigMap.put("dmPassword", "");
		// Points the command at the rewritten profile file.
		updatePropertyConfigMap.put("propertyFileName", this.profileConfigServicePropertiesFilepath);
		updatePropertyConfigMap.put("prefix", "Mashups_");
		// Calls the public overload that runs the admin command.
		this.updatePropertyConfig(this.session, updatePropertyConfigMap);
		
		//remove the backup file
		new File(this.profileConfigServicePropertiesFilepath+".backup").delete();
		
		// The backup is deleted just before this exit only when every step succeeded; if an
		// earlier step throws, the .backup file stays.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateConfigServiceProperties");

	}
	
	/**
	 * Copies DynamicSpotMapping.properties from the install tree, adds the banner mapping and
	 * registers the file.
	 */
	private void updateDynamicSpotMappingProperties() throws WBIConfigException, IOException{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateDynamicSpotMappingProperties");
		// Source: <install>/BusinessSpace/mm.runtime/config/DynamicSpotMapping.properties.
		String wasDynamicSpotMappingPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator 
			+ "BusinessSpace" + File.separator + "mm.runtime" + File.separator 
			+ "config" + File.separator + "DynamicSpotMapping.properties";
		// Only logs the source path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateDynamicSpotMappingProperties", "wasDynamicSpotMappingPropertiesFilepath = " + wasDynamicSpotMappingPropertiesFilepath);
		
		String profileDynamicSpotMappingPropertiesFilepath = null;
		// Target uses the same per-node/server or per-cluster config layout.
		if(this.clusterName == null){
			profileDynamicSpotMappingPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + "DynamicSpotMapping.properties";
		} else {
			profileDynamicSpotMappingPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config" + File.separator + "DynamicSpotMapping.properties";
		}
		// Only logs the target path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateDynamicSpotMappingProperties", "profileDynamicSpotMappingPropertiesFilepath = " + profileDynamicSpotMappingPropertiesFilepath);
		//copy the file to mm.runtime.prof
		FileUtilities.copyFile(new File(wasDynamicSpotMappingPropertiesFilepath), new File(profileDynamicSpotMappingPropertiesFilepath), true);
		
		// The helper is given names rather than the path above, and adds the bannerHtml key to the
		// copied file before it is registered.
		BSpaceAdminHelper.addPropertyInDynamicSpotMapping(this.nodeName, this.serverName, this.clusterName, "bannerHtml", "res:/mum/mycontenthandler/mm/dav/filestore/public/themes/bspaceTheme/banner/bspace/banner.html");
		//migrate the property to property config
		Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
		// The target is given by node/server or cluster.
		updatePropertyConfigMap.put("serverName", this.serverName);
		updatePropertyConfigMap.put("nodeName", this.nodeName);
		updatePropertyConfigMap.put("clusterName", this.clusterName);
		// The dm* entries are sent as empty strings.
		updatePropertyConfigMap.put("dmHost", "");
		updatePropertyConfigMap.put("dmPort", "");
		updatePropertyConfigMap.put("dmUser", "");
		updatePropertyConfigMap.put("dmPassword", "");
		// Points the command at the copied and edited file.
		updatePropertyConfigMap.put("propertyFileName", profileDynamicSpotMappingPropertiesFilepath);
		updatePropertyConfigMap.put("prefix", "Mashups_");
		// Calls the public overload that runs the admin command.
		this.updatePropertyConfig(this.session, updatePropertyConfigMap);
		// Reached only when the command returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateDynamicSpotMappingProperties");
	}
	/**
	 * Copies Endpoints.properties from the install tree over the profile copy and registers it,
	 * with no edits.
	 */
	private void updateEndpointsProperties() throws WBIConfigException{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "updateEndpointsProperties");
		// Source: <install>/BusinessSpace/mm.runtime/config/Endpoints.properties.
		String wasEndpointsPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.wasInstallRoot + File.separator 
			+ "BusinessSpace" + File.separator + "mm.runtime" + File.separator 
			+ "config" + File.separator + "Endpoints.properties";
		// Only logs the source path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateEndpointsProperties", "wasEndpointsPropertiesFilepath = " + wasEndpointsPropertiesFilepath);
		
		String profileEndpointsPropertiesFilepath = null;
		// Target uses the same per-node/server or per-cluster config layout.
		if(this.clusterName == null){
			profileEndpointsPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.nodeName + File.separator + this.serverName + File.separator + "mm.runtime.prof" +
				File.separator + "config" 
				+ File.separator + "Endpoints.properties";
		} else {
			profileEndpointsPropertiesFilepath = BSpaceMigrationUpdateRuntimeTask.profileInstallRoot + File.separator + "BusinessSpace" +
				File.separator + this.clusterName + File.separator + "mm.runtime.prof" +
				File.separator + "config" 
				+ File.separator + "Endpoints.properties";
		}
		// Only logs the target path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateEndpointsProperties", "profileEndpointsPropertiesFilepath = " + profileEndpointsPropertiesFilepath);
		//copy the file to mm.runtime.prof
		FileUtilities.copyFile(new File(wasEndpointsPropertiesFilepath), new File(profileEndpointsPropertiesFilepath), true);
		//migrate the property to property config
		Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
		// The target is given by node/server or cluster.
		updatePropertyConfigMap.put("serverName", this.serverName);
		updatePropertyConfigMap.put("nodeName", this.nodeName);
		updatePropertyConfigMap.put("clusterName", this.clusterName);
		// The dm* entries are sent as empty strings.
		updatePropertyConfigMap.put("dmHost", "");
		updatePropertyConfigMap.put("dmPort", "");
		updatePropertyConfigMap.put("dmUser", "");
		updatePropertyConfigMap.put("dmPassword", "");
		// Points the command at the copied file.
		updatePropertyConfigMap.put("propertyFileName", profileEndpointsPropertiesFilepath);
		updatePropertyConfigMap.put("prefix", "Mashups_");
		// Calls the public overload that runs the admin command.
		this.updatePropertyConfig(this.session, updatePropertyConfigMap);
		// Reached only when the command returns without throwing.
		BSpaceConfigLogger.exiting(SRC_CLASS, "updateEndpointsProperties");
	}
	
	/**
	 * Static so it needs no instance state; the map keys become the parameters of the
	 * deployMashupsEAR admin command.
	 */
	public static void deployMashupsEAR(Session session,  Map<String, String> earParams) throws WBIConfigException{
		WBIAdminCmdUtil.invokeAdminCmd("deployMashupsEAR", earParams, session);
	}
	
	/**
	 * Update the property configurations
	 * @param session
	 * @param propertyDefinitions propertyFileName, dmHost, dmPort, dmUser, dmPassword, nodeName, serverName, clusterName, prefix
	 * @throws WBIConfigException
	 */
	public void updatePropertyConfig(Session session, Map<String, String> propertyDefinitions) throws WBIConfigException{
		// Runs the updatePropertyConfig admin command in the given session; each per-file method
		// above builds its map and calls this.
		WBIAdminCmdUtil.invokeAdminCmd("updatePropertyConfig", propertyDefinitions, session);
	}
	
	/**
	 * Update the blob configurations
	 * @param session
	 * @param propertyDefinitions propertyDirectoryName, dmHost, dmPort, dmUser, dmPassword, nodeName, serverName, clusterName, prefix
	 * @throws WBIConfigException
	 */
	public void updateBlobConfig(Session session, Map<String, String> propertyDefinitions) throws WBIConfigException{
		// Runs the updateBlobConfig admin command; used for both the config directory and the
		// context menu directory.
		WBIAdminCmdUtil.invokeAdminCmd("updateBlobConfig", propertyDefinitions, session);
	}
	
	/**
	 * Update the Business Space widgets
	 * @param session
	 * @param propertyDefinitions nodeName, serverName, clusterName, widgets, noEndpoints
	 * @throws WBIConfigException
	 */
	public void updateBusinessSpaceWidgets(Session session, Map<String, String> propertyDefinitions) throws WBIConfigException{
		// Runs the updateBusinessSpaceWidgets admin command with the given widgets directory.
		WBIAdminCmdUtil.invokeAdminCmd("updateBusinessSpaceWidgets", propertyDefinitions, session);
	}

	/**
	 * Sets the localization copy flags. Copying a space copies its page and widget localizations
	 * but not the space's own, and copying a page copies its widget localizations but not the
	 * page's own.
	 */
	public void supportMultiLanguage(String profPropsFilepath) throws IOException{
		BSpaceAdminHelper.replaceConfigServiceFileProperties(profPropsFilepath, "com.ibm.mashups.space.copy.localizations.space", 
				"false");
		BSpaceAdminHelper.replaceConfigServiceFileProperties(profPropsFilepath, "com.ibm.mashups.space.copy.localizations.pages", 
				"true");
		BSpaceAdminHelper.replaceConfigServiceFileProperties(profPropsFilepath, "com.ibm.mashups.space.copy.localizations.widgets", 
				"true");
		BSpaceAdminHelper.replaceConfigServiceFileProperties(profPropsFilepath, "com.ibm.mashups.page.copy.localizations.page", 
				"false");
		BSpaceAdminHelper.replaceConfigServiceFileProperties(profPropsFilepath, "com.ibm.mashups.page.copy.localizations.widgets", 
				"true");
	}
	
	//This section is for handling the lockdown mode 
	/**
	 * Determine whether or not need to turn on the lockdown mode
	 * if this server is in cluster: 
	 * 		the lockdown mode is turned on only if every cluster member is in lockdown mode
	 * if this server is not in cluster:
	 * 		the lockdown mode is turned on if the server itself is in lockdown mode
	 * @throws Exception 
	 */
	private void migrateLockdownMode() throws Exception{
		// initialize has already turned an empty clusterName into null, so the standalone branch
		// is taken exactly when clusterName is null.
		BSpaceConfigLogger.entering(SRC_CLASS, "migrateLockdownMode");
		if(this.clusterName==null || this.clusterName.equals("")){
			//this is a standalone server
			if(this.isLockdownMode(this.nodeName, this.serverName)){
				//set the lockdown flag on
				BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, 
						"com.ibm.mashups.lockeddown", "true");
				// The edited file is registered right away, because the v6 path runs no other
				// property step.
				Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
				// The target is given by node/server or cluster.
				updatePropertyConfigMap.put("serverName", this.serverName);
				updatePropertyConfigMap.put("nodeName", this.nodeName);
				updatePropertyConfigMap.put("clusterName", this.clusterName);
				// The dm* entries are sent as empty strings.
				updatePropertyConfigMap.put("dmHost", "");
				updatePropertyConfigMap.put("dmPort", "");
				updatePropertyConfigMap.put("dmUser", "");
				updatePropertyConfigMap.put("dmPassword", "");
				// Points the command at the profile ConfigService.properties just edited.
				updatePropertyConfigMap.put("propertyFileName", profileConfigServicePropertiesFilepath);
				// The same "Mashups_" prefix is used in every property registration.
				updatePropertyConfigMap.put("prefix", "Mashups_");
				// Calls the public overload that runs the admin command.
				this.updatePropertyConfig(this.session, updatePropertyConfigMap);
			}
		} else {
			//this is a clustering server
			Map<String, String> clusterMembers = BSpaceAdminHelper.getClusterMembers(this.session, this.clusterName);
			// Starts as true and is cleared by an empty cluster or by the first member that is not
			// locked down.
			boolean lockdown = true;
			// A cluster with no members is treated as not locked down.
			if(clusterMembers.size()==0){
				//do nothing
				lockdown = false;
			}
			// Filled from each map entry in turn.
			String memberNodeName, memberName;
			// The map keys are member names and the values are their node names.
			for(Iterator<String> i=clusterMembers.keySet().iterator();i.hasNext();){
				// The member name comes from the map key.
				memberName = i.next().toString();
				// The node name comes from the map value for that member.
				memberNodeName = clusterMembers.get(memberName);
				// Logs each member before it is checked.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "migrateLockdownMode", "found cluster member: " + memberName + " -- " + memberNodeName);
				// For example, with S1 locked and S2 not, the loop stops at S2 and nothing is
				// written.
				if(!this.isLockdownMode(memberNodeName, memberName)){
					// One member that is not locked down is enough to leave the flag off.
					lockdown = false;
					// The remaining members are not checked.
					break;
				}
			}
			// Reached with true only when every member returned true.
			if(lockdown){
				//set the lockdown flag on
				BSpaceAdminHelper.replaceConfigServiceFileProperties(this.profileConfigServicePropertiesFilepath, "com.ibm.mashups.lockeddown", "true");
				// Same registration as in the standalone branch; nodeName and serverName are null
				// here.
				Map<String, String> updatePropertyConfigMap = new HashMap<String, String>();
				// The target is given by the cluster, since the node and server values are null.
				updatePropertyConfigMap.put("serverName", this.serverName);
				updatePropertyConfigMap.put("nodeName", this.nodeName);
				updatePropertyConfigMap.put("clusterName", this.clusterName);
				// The dm* entries are sent as empty strings.
				updatePropertyConfigMap.put("dmHost", "");
				updatePropertyConfigMap.put("dmPort", "");
				updatePropertyConfigMap.put("dmUser", "");
				updatePropertyConfigMap.put("dmPassword", "");
				// Points the command at the profile ConfigService.properties just edited.
				updatePropertyConfigMap.put("propertyFileName", profileConfigServicePropertiesFilepath);
				updatePropertyConfigMap.put("prefix", "Mashups_");
				// Calls the public overload that runs the admin command.
				this.updatePropertyConfig(this.session, updatePropertyConfigMap);
			} 
		}
	}
	
	/**
	 * Reads the environment entries of the server's first JavaProcessDef. Returns true only when
	 * an entry named BSPACE_LOCKEDDOWN has the exact, case-sensitive value "true"; every other
	 * outcome returns false.
	 */
	private boolean isLockdownMode(String nodeName, String serverName) throws Exception{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "isLockdownMode");
		// The environment entry name being searched for.
		String lockeddownKey = "BSPACE_LOCKEDDOWN";
		// The only value that counts as locked down.
		String lockeddownValue = "true";
		//get node, get server, get process definition, get environment
		ObjectName server = WBIConfigServiceHelper.getServerScope(this.session, nodeName, serverName);
		// Only the first result is used; an empty result array throws instead of returning null.
		ObjectName processDef = WBIConfigServiceHelper.queryObject(this.session, server, 
				"JavaProcessDef")[0];
		// With no process definition found, the method returns false.
		if(processDef!=null){
			//get environment
			ArrayList processProp = (ArrayList)configService.getAttribute(this.session, processDef, 
					"environment");
			// Holds the matching entry; if several entries carry the key, the last one is kept.
			AttributeList subSetting = null;
			//check whether the process definition matches
			for(int i=0;i<processProp.size();i++){
				// Each environment entry is an AttributeList of name/value attributes.
				AttributeList setting = (AttributeList)processProp.get(i);
				// Holds the attribute currently being checked.
				Attribute attribute = null;
				for(int j=0;j<setting.size();j++){
					// Scans the attributes of one entry.
					attribute = (Attribute)setting.get(j);
					// The entry matches when its "name" attribute equals the key.
					if(attribute.getName().equals("name") &&
						attribute.getValue().equals(lockeddownKey)){
						// Remembers the matching entry for the value check below.
						subSetting = setting;
						// This break exits only the inner loop, so later entries are still
						// scanned.
						break;
					}
				}
			}
			//read value for the matched process definition
			if(subSetting!=null){
				// Scans the matched entry for its value attribute.
				for(int i=0; i<subSetting.size();i++){
					// Each attribute is checked in turn.
					Attribute attr = (Attribute)subSetting.get(i);
					// Only the "value" attribute decides the result.
					if(attr.getName().equals("value")){
						// The value is compared as a string, so "TRUE" or " true" does not count.
						if(attr.getValue().toString().equals(lockeddownValue)){
							// Logs the match before returning true.
							BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "isLockdownMode", "Process Definition -- " + lockeddownKey + ":" + lockeddownValue);
							// Exit trace for the true result.
							BSpaceConfigLogger.exiting(SRC_CLASS, "isLockdownMode");
							// Returns as soon as a matching value is found.
							return true;
						} else {
							// Any other value is only logged, and the method goes on to return
							// false.
							BSpaceConfigLogger.logp(Level.INFO, SRC_CLASS, "isLockdownMode", "Process Definition -- " + lockeddownKey + ":" + lockeddownValue);
						}
					}
				}
			}
		}
		// Exit trace for every false result.
		BSpaceConfigLogger.exiting(SRC_CLASS, "isLockdownMode");
		// Reached when there is no process definition, no matching entry or no "true" value.
		return false;
	}
	
	//This section is for adding a virtual host for global space
	/**
	 * Given the node and server names, get the WC_defaulthost and WC_defaulthost_secure end points,
	 * check the default virtual host and see if the corresponding host and port have been added as alias
	 * if not, add them into the virtual host
	 */
	private void addVirtualHosts() throws IOException, WBIConfigException{
		// Runs only for cluster migrations, from the v70 path in execute.
		BSpaceConfigLogger.entering(SRC_CLASS, "addVirtualHosts");
		// Logs which configuration file supplies the path.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "Configuration file -- " + this.profileConfigServicePropertiesFilepath);
		// The node and server to inspect are taken from the spaces directory path, not from the
		// command parameters.
		String path = BSpaceAdminHelper.getConfigServiceFilePropertyValue(this.profileConfigServicePropertiesFilepath, "com.ibm.mashups.directory.spaces");
		// Logs the path before it is split.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "path -- " + path);
		// With no spaces directory property, no alias is added.
		if(path!=null){
			// The path string is split into its ancestor directories below.
			File spaceFolder = new File(path);
			// Grandparent directory name; for "/a/b/c/d/e/f" this gives "d". These locals hide the
			// fields of the same names.
			String serverName = spaceFolder.getParentFile().getParentFile().getName();
			// Fourth ancestor name; for "/a/b/c/d/e/f" this gives "b". A path with fewer levels
			// makes getParentFile return null and throws.
			String nodeName = spaceFolder.getParentFile().getParentFile().getParentFile().getParentFile().getName();
			// Logs the derived node name.
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "nodeName -- " + nodeName);
			// Logs the derived server name.
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "serverName -- " + serverName);
			// Passes the derived names to the overload that edits default_host.
			this.addVirtualHosts(this.session, nodeName, serverName);
		}
		// Exit trace for this method.
		BSpaceConfigLogger.exiting(SRC_CLASS, "addVirtualHosts");
	}
	
	/**
	 * Adds the server's WC_defaulthost and WC_defaulthost_secure host/port pairs as aliases of the
	 * cell's default_host virtual host, unless identical host/port pairs are already present.
	 */
	@SuppressWarnings("unchecked")
	private void addVirtualHosts(Session session, String nodeName, String serverName) throws WBIConfigException{
		// Entry trace for this method.
		BSpaceConfigLogger.entering(SRC_CLASS, "addVirtualHosts");
		// Logs the node and server being looked up.
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "nodeName -- " + nodeName + "; serverName -- " + serverName);
		// The node scope is searched for the named server.
		ObjectName node = WBIConfigServiceHelper.getNodeScope(session, nodeName);
		// Stays null if no ServerEntry matches the name.
		ObjectName server = null;
		// ServerEntry objects under the node are scanned by their serverName attribute.
		ObjectName[] serverList = WBIConfigServiceHelper.queryObject(session, node, "ServerEntry");
		for(int i=0;i<serverList.length;i++){
			// compareTo equal to 0 means an exact, case-sensitive name match.
			if(WBIConfigServiceHelper.getAttribute(session, serverList[i], "serverName").compareTo(serverName)==0){
				// Keeps the first matching server entry.
				server = serverList[i];
				// Stops at the first match.
				break;
			}
		}
		// An unknown server name ends the method with no changes.
		if(server!=null){
			//get the named end points
			ObjectName[] endPointList = WBIConfigServiceHelper.queryObject(session, server, "NamedEndPoint");
			// Name of the end point whose host and port are read as the plain HTTP pair.
			String compareHostname = "WC_defaulthost";
			// Name of the end point whose host and port are read as the secure pair.
			String compareSecureHostname = "WC_defaulthost_secure";
			// Stay null when the end point or its host and port are not found.
			String httpHost = null, httpPort = null, httpsHost = null, httpsPort = null;
			// Reused for the EndPoint children of each matching named end point.
			ObjectName[] hostObjects;
			
			// Every named end point is checked against both names.
			for(int i=0;i<endPointList.length;i++){
				// Reads the host and port for the plain HTTP end point.
				if(WBIConfigServiceHelper.getAttribute(session, endPointList[i], "endPointName")
						.compareTo(compareHostname)==0){
					// The EndPoint objects under the matching named end point carry the host and
					// port.
					hostObjects = WBIConfigServiceHelper.queryObject(session, endPointList[i], "EndPoint");
					// If several are returned, the last one wins.
					for(int j=0;j<hostObjects.length;j++){
						// Host of the plain HTTP end point.
						httpHost = WBIConfigServiceHelper.getAttribute(session, hostObjects[j], "host");
						// Port of the plain HTTP end point.
						httpPort = WBIConfigServiceHelper.getAttribute(session, hostObjects[j], "port");
					}
				}
				// Reads the host and port for the secure end point in the same way.
				if(WBIConfigServiceHelper.getAttribute(session, endPointList[i], "endPointName")
						.compareTo(compareSecureHostname)==0){
					// The EndPoint objects under the matching named end point carry the host and
					// port.
					hostObjects = WBIConfigServiceHelper.queryObject(session, endPointList[i], "EndPoint");
					// If several are returned, the last one wins.
					for(int j=0;j<hostObjects.length;j++){
						// Host of the secure end point.
						httpsHost = WBIConfigServiceHelper.getAttribute(session, hostObjects[j], "host");
						// Port of the secure end point.
						httpsPort = WBIConfigServiceHelper.getAttribute(session, hostObjects[j], "port");
					}
				}
			}
			
			// Logs the plain HTTP pair found.
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "default virtual host -- " + httpHost + " : " + httpPort);
			// Logs the secure pair found.
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "default secure virtual host -- " + httpsHost + " : " + httpsPort);
			//make sure the default host and default secure host information are retrieved
			if(httpHost==null || httpPort==null || httpsHost==null || httpsPort==null){
				// All four values are needed, and this return skips the exit trace.
				return;
			}
			// Virtual hosts are looked up at cell scope.
			ObjectName virtualHost = WBIConfigServiceHelper.getCellScope(session);
			// Every virtual host in the cell is returned, and default_host is picked out below.
			ObjectName[] virtualHostList = WBIConfigServiceHelper.queryObject(session, virtualHost, 
					"VirtualHost");
			
			// Only the virtual host with this exact name is changed.
			String virtualHostName = "default_host";
			// Stays null if the cell has no default_host.
			ObjectName defaultVirtualHost = null;
			// A null result leaves defaultVirtualHost null.
			if(virtualHostList!=null){
				// The hosts are scanned by their name attribute.
				for(int i=0;i<virtualHostList.length;i++){
					// compareTo equal to 0 means an exact, case-sensitive name match.
					if(WBIConfigServiceHelper.getAttribute(session, virtualHostList[i], "name")
							.compareTo(virtualHostName)==0){
						// Keeps the first match.
						defaultVirtualHost = virtualHostList[i];
						// Stops at the first match.
						break;
					}
				}
			}
			// Filled in parallel with virtualPorts, so the same index always holds one alias.
			String[] virtualHosts = null;
			// Stay null when default_host has no aliases.
			String[] virtualPorts = null;
			// Without default_host, nothing is created.
			if(defaultVirtualHost!=null){
				// Reads the existing aliases of default_host.
				ObjectName[] aliasList = WBIConfigServiceHelper.queryObject(session, defaultVirtualHost, 
						"HostAlias");
				// An empty alias list leaves both arrays null, and both pairs are then added
				// below.
				if(aliasList!=null && aliasList.length>0){
					// Both arrays are sized to the number of aliases.
					virtualHosts = new String[aliasList.length];
					// One port slot for each alias.
					virtualPorts = new String[aliasList.length];
					// Reads each alias's hostname and port as strings.
					for(int i=0;i<aliasList.length;i++){
						// Hostname of the alias at this index.
						virtualHosts[i] = WBIConfigServiceHelper.getAttribute(session, aliasList[i], "hostname");
						// Port of the alias at this index.
						virtualPorts[i] = WBIConfigServiceHelper.getAttribute(session, aliasList[i], "port");
					}
				}
				// Each flag turns true only when an existing alias matches its pair exactly.
				boolean foundDefaultPort = false, foundDefaultSecurePort = false;
				// The null checks in the loop condition let it run zero times when there are no
				// aliases.
				for(int i=0;virtualPorts!=null && virtualHosts!=null && i<virtualPorts.length;i++){
					// Logs each existing port while the aliases are compared.
					BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "existing ports " + i + " -- " + virtualPorts[i]);
					// Host and port must both match as strings. For example, an alias "*":9080
					// does not match the pair "myhost":9080, so a new alias is still added.
					if(virtualPorts[i].compareTo(httpPort)==0 && virtualHosts[i].compareTo(httpHost)==0){
						// The plain HTTP pair is already present.
						foundDefaultPort = true;
					}
					// The secure pair is checked the same way.
					if(virtualPorts[i].compareTo(httpsPort)==0 && virtualHosts[i].compareTo(httpsHost)==0){
						// The secure pair is already present.
						foundDefaultSecurePort = true;
					}
				}
				// Logs whether the plain HTTP pair was found.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "found existing default port -- " + foundDefaultPort);
				// Logs whether the secure pair was found.
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "addVirtualHosts", "found existing default secure port -- " + foundDefaultSecurePort);
				// Adds the missing plain HTTP pair.
				if(!foundDefaultPort){
					// Attributes for the new alias.
					AttributeList properties = new AttributeList();
					// Hostname of the new alias.
					properties.add(new Attribute("hostname", httpHost));
					// Port of the new alias.
					properties.add(new Attribute("port", httpPort));
					// Creates a HostAlias in the "aliases" attribute of default_host within this
					// session.
					WBIConfigServiceHelper.createConfigData(session, defaultVirtualHost, "aliases", "HostAlias", properties);
				}
				// Adds the missing secure pair in the same way.
				if(!foundDefaultSecurePort){
					// Attributes for the new secure alias.
					AttributeList properties = new AttributeList();
					// Hostname of the new secure alias.
					properties.add(new Attribute("hostname", httpsHost));
					// Port of the new secure alias.
					properties.add(new Attribute("port", httpsPort));
					// Creates a second HostAlias in the same session.
					WBIConfigServiceHelper.createConfigData(session, defaultVirtualHost, "aliases", "HostAlias", properties);
				}
			}
		}
		// Reached when the server or default_host is not found, and after any alias creation.
		BSpaceConfigLogger.exiting(SRC_CLASS, "addVirtualHosts");

	}
}
