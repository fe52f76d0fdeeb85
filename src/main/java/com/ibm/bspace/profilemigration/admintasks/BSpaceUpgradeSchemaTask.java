/*
 * Reads the data source configured for a server or cluster target, builds a JDBC URL and driver
 * for DB2, Oracle or SQL Server, and passes the URL, credentials and schema name to
 * BSpaceSchemaUpgradeUtilities.moveData. execute must call initialize first: it obtains the config
 * session, registers the command result, and validates the target parameters into the fields that
 * every later lookup reads. Driver jars are added to the system class loader before the driver
 * class is loaded. Caught exceptions are stored on the command result instead of being thrown.
 */
package com.ibm.bspace.profilemigration.admintasks;

import com.ibm.bspace.admin.helpers.BSpaceAdminHelper;
import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.bspace.models.config.helpers.BusinessSpaceConfigHelper;
import com.ibm.bspace.profilemigration.common.BSpaceSchemaUpgradeUtilities;
import com.ibm.wbi.utils.configservice.WBIConfigAuthAliasHelper;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.wbi.utils.db.WBIDBKeysHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;
import com.ibm.websphere.management.configservice.ConfigService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.naming.NamingException;

public class BSpaceUpgradeSchemaTask extends AbstractAdminCommand {

	private String taskName = null;
	private final static String SRC_CLASS = BSpaceUpgradeSchemaTask.class.getSimpleName();
    final static private Logger logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages");
    /**
     * Root of the server install; each driver jar path is built under its jdbcdrivers directory,
     * for example wasHome/jdbcdrivers/Oracle/ojdbc6.jar.
     */
    final static private String wasHome = System.getProperty("was.install.root");
    final static private String profileInstallRoot = System.getProperty("user.install.root");
	/**
	 * Computed once when the class loads, so every task instance created in this JVM passes the
	 * same stamp to initializeLogger.
	 */
	final static private String timeStamp = BSpaceAdminHelper.getDateString();
	
	/**
	 * Receives any exception caught in execute; initialize registers it as this command's result
	 * and resets it at the start of each run.
	 */
	private CommandResultImpl thisCmdResult = new CommandResultImpl();
	private String errorMsg = null;	
    /**
     * Target state filled in by initialize and read by execute; all of these fields are null until
     * initialize runs.
     */
    Session session = null;
    String cellName = null;
    String serverName = null;
    String nodeName = null;
    String clusterName = null;
    ConfigService configService = null;
    String contextURI = null;
	
	//Constructor
	public BSpaceUpgradeSchemaTask(CommandMetadata commandMetadata) {
		super(commandMetadata);
		taskName = commandMetadata.getName();
		
		// A failure to set up the task log is only logged, so the command is still constructed.
		try {
			BSpaceAdminHelper.initializeLogger(taskName, profileInstallRoot, timeStamp);
		} catch (Exception e) {
			logger.logp(Level.SEVERE, SRC_CLASS, "Constructor" , e.getLocalizedMessage());
		}
	}
	
	/**
	 * Used when the framework reloads the command from command data; unlike the metadata
	 * constructor, it does not initialize the task log.
	 */
	public BSpaceUpgradeSchemaTask(CommandData data) throws CommandNotFoundException {
		super(data);
		taskName = data.getName();
	}
	
	/**
	 * Upgrades the Business Space schema of the configured data source.
	 * The JDBC driver jars are added to the system class loader before the data is moved.
	 */
	public void execute() {
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Start upgrading Business Space schema ...");
		
		try {			
			initialize();
			
			// Resolves the Business Space data source for whichever target initialize accepted:
			// the cluster alone, or the node and server pair.
			ObjectName dataSourceName = BSpaceAdminHelper.getBSpaceDatasource(session, clusterName, nodeName, serverName);

			String authAliasForDS = WBIConfigDatasourceHelper.getAuthAliasForDS(session, dataSourceName);
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "aliasJNDI=" + authAliasForDS);

			// The database credentials come from the authentication alias bound to the data
			// source; the password is passed on to moveData and is masked only in the trace.
			ObjectName objAuthAlias = WBIConfigAuthAliasHelper.getAuthAlias(session,authAliasForDS);
			String username = WBIConfigServiceHelper.getAttribute(session, objAuthAlias, "userId");
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "username=" + username);
			String password = WBIConfigServiceHelper.getAttribute(session, objAuthAlias, "password");
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "password=******");
			
			String dataSourceHelper = WBIConfigDatasourceHelper.getHelperClassForDS(session, dataSourceName);
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Data source helper class = " + dataSourceHelper);
			// The key derived from the data source helper class selects one of the branches below.
			String dbType = WBIDBKeysHelper.getDsHelperKey(dataSourceHelper);
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "DB type = " + dbType);
			
			String dbUrl = null;
			String jdbcDriver = null;
			String hostName = null;
			String portNumber = null;
			String jars[] = null;
			List<String> driverJars = new ArrayList<String>();
			
			// DB2 needs an exact, case-insensitive match on DB2_UNIVERSAL, while the Oracle and
			// SQL Server branches below match any key that contains their name.
			if (dbType.equalsIgnoreCase("DB2_UNIVERSAL")) {
				driverJars.add(wasHome+"/jdbcdrivers/DB2/db2jcc.jar");
				driverJars.add(wasHome+"/jdbcdrivers/DB2/db2jcc4.jar");
				driverJars.add(wasHome+"/jdbcdrivers/DB2/db2jcc_license_cu.jar");
				driverJars.add(wasHome+"/jdbcdrivers/DB2/db2jcc_license_cisuz.jar");
				String dbName = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "databaseName");
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + dbName);
				String driverType = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "driverType");
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "driverType = " + driverType);
				jdbcDriver = "com.ibm.db2.jcc.DB2Driver";
				if (driverType.equals("2")) {
					dbUrl = "jdbc:db2:"+dbName;
				} else {
					hostName = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "serverName");
					portNumber = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "portNumber");
					dbUrl = "jdbc:db2://" + hostName+ ":" + portNumber + "/" + dbName;
				}
			} else if (dbType.toUpperCase().indexOf("ORACLE") != -1) {
				driverJars.add(wasHome+"/jdbcdrivers/Oracle/ojdbc6.jar");
				jdbcDriver = "oracle.jdbc.OracleDriver";
				// The Oracle URL is taken unchanged from the data source's URL property rather
				// than assembled from parts.
				dbUrl = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "URL");
			} else if (dbType.toUpperCase().indexOf("SQLSERVER") != -1) {
				driverJars.add(wasHome+"/jdbcdrivers/SQLServer/sqljdbc4.jar");
				String dbName = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "databaseName");
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + dbName);
				hostName = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "serverName");
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "hostName = " + hostName);
				portNumber = WBIConfigDatasourceHelper.getDatasourceProperty(session, dataSourceName, "portNumber");
				BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "portNumber = " + portNumber);
				jdbcDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				dbUrl = "jdbc:sqlserver://" + hostName + ":" + portNumber + ";DatabaseName=" + dbName;
			} else {
				// This return leaves no exception on the command result, so an unsupported type
				// ends the command with only this log entry.
				BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "DB type is not supported!");
				return;
			}
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "dbUrl = " + dbUrl);
			
			if (jars != null) {
				for (String jar : jars) {
					BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "1 jdbc filename = " + jar);
					URL u = new File(jar).toURI().toURL();
					URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
					Class urlClass = URLClassLoader.class;
					Method method = urlClass.getDeclaredMethod("addURL", new Class[]{URL.class});
					method.setAccessible(true);
					method.invoke(urlClassLoader, new Object[]{u});
				}
			} else if (driverJars != null) {
				// Each jar path becomes a file URL and is appended to the system class loader by
				// calling URLClassLoader's protected addURL through reflection. The path is not
				// checked for existence here, so a missing jar shows up only when the driver class
				// fails to load.
				for (String driverJar : driverJars) {
					BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "2 jdbc filename = " + driverJar);
					URL u = new File(driverJar).toURI().toURL();
					URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
					Class urlClass = URLClassLoader.class;
					Method method = urlClass.getDeclaredMethod("addURL", new Class[]{URL.class});
					method.setAccessible(true);
					method.invoke(urlClassLoader, new Object[]{u});
				}
			}
			// Loading the driver class runs its static initializer, through which a JDBC driver
			// registers itself with DriverManager. This must come after the jars are added, or it
			// raises ClassNotFoundException.
			Class.forName(jdbcDriver);
			
			// The schema name is looked up for the target that contextURI, built in initialize,
			// describes.
			String schema = BusinessSpaceConfigHelper.getSchemaName(session, contextURI);
			BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "schema = " + schema);
			BSpaceSchemaUpgradeUtilities.moveData(dbUrl, username, password, schema);
			
		} catch (SQLException e) {
			// Each handler prints the stack trace and stores the exception on the command result;
			// no handler rethrows, so callers learn of a failure only through that result.
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (InvalidParameterNameException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (WBIConfigException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (NamingException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (IOException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			thisCmdResult.setException(e);
		}
	}
	
    /**
     * Obtains the session and config service, reads the target parameters and builds contextURI.
     * It throws InvalidParameterNameException when the parameters do not name exactly one kind of
     * target.
     */
    private void initialize() throws InvalidParameterNameException, WBIConfigException
    {
    	BSpaceConfigLogger.entering(SRC_CLASS, "initialize");
    	
    	session = getConfigSession();
		// The result object is registered and then reset, so a reused task starts each run with no
		// stored exception.
		this.setCommandResult(thisCmdResult);  
		thisCmdResult.reset();
		configService = getConfigService();

		// get cell name; its needed to construct cluster and server context URIs
		 
		cellName = WBIConfigServiceHelper.getCellName(session);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "cellName="+cellName);

		serverName = (String) getParameter("serverName");
		nodeName = (String) getParameter("nodeName");
		clusterName = (String) getParameter("clusterName");
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "serverName="+serverName);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "nodeName="+nodeName);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "clusterName="+clusterName);
				
		// Valid targets are either clusterName alone or nodeName together with serverName. For
		// example, clusterName c1 with nodeName n1 set is rejected, and so is nodeName n1 without
		// serverName.
		if (clusterName == null) { // run against a server (stand-alone)
		       BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "Cluster Name is null");	
			   // The error text comes from the logger's resource bundle, which is the migration
			   // message bundle.
			   errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_WRONGTARGET_PARAMETERS");
			   if (nodeName == null)  throw new InvalidParameterNameException(errorMsg, nodeName); 
			   else if (serverName == null)  throw new InvalidParameterNameException(errorMsg, serverName); 
			   else
				contextURI = WBIConfigServiceHelper.createServerContextURI(cellName, nodeName, serverName);
		   }
		   else { // run against a cluster
		       BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "Cluster Name is not null");
			   errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_WRONGTARGET_PARAMETERS");
			   if (nodeName != null)  throw new InvalidParameterNameException(errorMsg, nodeName); 
			   else if (serverName != null)  throw new InvalidParameterNameException(errorMsg, serverName); 
			   else
				contextURI = WBIConfigServiceHelper.createClusterContextURI(cellName, clusterName);

        }
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "contextURI: " + contextURI);
		
		BSpaceConfigLogger.exiting(SRC_CLASS, "initialize");

	}	
    
	/**
	 * Performs the same helper-class-to-key lookup that execute does inline, for the given data
	 * source.
	 */
	private String getDBType(ObjectName dataSourceName) throws WBIConfigException 
	{
		String dataSourceHelper = WBIConfigDatasourceHelper.getHelperClassForDS(session, dataSourceName);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "getDBType", "Data source helper class = " + dataSourceHelper);
		String dbType = WBIDBKeysHelper.getDsHelperKey(dataSourceHelper);
		BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "getDBType", "DB type = " + dbType);
		return dbType;
	}
		
}
