/*
 * Prepares the Business Space database configuration of one server or cluster for migration, run
 * as an admin command. execute first calls initialize to read and check the serverName, nodeName
 * and clusterName parameters and to derive paths. It then reads the schema from config-bspace.xml
 * and looks up the source datasource, which fixes the source version. The "v6" path runs the
 * configMashupsDB command, marks the generated unix scripts executable, adjusts the mashup
 * datasource when its helper class is one of three listed ones, rewrites ConfigService.properties
 * and fills the SQL templates. The "v7" path fills the SQL templates and writes a data migration
 * properties document into the configuration workspace. The steps share state through instance
 * fields, so initialize must run before every other step, and errors are reported through the
 * CommandResultImpl that initialize registers.
 */
package com.ibm.bspace.profilemigration.admintasks;

import com.ibm.bspace.admin.helpers.BSpaceAdminHelper;
import com.ibm.bspace.admin.helpers.BSpaceConfigLogger;
import com.ibm.bspace.admin.helpers.FileUtilities;
import com.ibm.bspace.profilemigration.common.BSpaceMigrationConfigContentHandler;
import com.ibm.bspace.profilemigration.common.BSpaceMigrationConstants;
import com.ibm.bspace.profilemigration.common.BSpaceSQLFileHelper;
import com.ibm.bspace.profilemigration.common.BSpaceUtils;
import com.ibm.wbi.utils.configservice.WBIAdminCmdUtil;
import com.ibm.wbi.utils.configservice.WBIConfigAuthAliasHelper;
import com.ibm.wbi.utils.configservice.WBIConfigDatasourceHelper;
import com.ibm.wbi.utils.configservice.WBIConfigException;
import com.ibm.wbi.utils.configservice.WBIConfigServiceHelper;
import com.ibm.wbi.utils.db.WBIDBKeysHelper;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.InvalidParameterValueException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.ws.management.configservice.WorkspaceHelper;
import com.ibm.ws.sm.workspace.RepositoryContext;
import com.ibm.ws.sm.workspace.WorkSpaceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Holds one command run's state in fields: the session and target names from initialize, the
 * schema and datasource found next, and the database name, type and SQL tags that later steps fill
 * and read.
 */
public class BSpaceMigrationConfigureDBTask extends AbstractAdminCommand {
  private String taskName = null;
  private static final String SRC_CLASS = BSpaceMigrationConfigureDBTask.class.getSimpleName();
  private static final Logger logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages");
  /**
   * Both roots are read once at class load; wasHome is the base for SQL and migration templates,
   * profileInstallRoot the base for generated scripts, the temp folder and the properties file.
   */
  private static final String wasHome = System.getProperty("was.install.root");
  private static final String profileInstallRoot = System.getProperty("user.install.root");
  /**
   * Built in initialize; a cluster C1 gives
   * <profileInstallRoot>/BusinessSpace/C1/mm.runtime.prof/config/ConfigService.properties.
   */
  private String propertiesFilepath = null;
  /**
   * Handed to the framework in initialize; the failure paths put their exception and message text
   * on it.
   */
  private CommandResultImpl thisCmdResult = new CommandResultImpl();
  /**
   * Filled from the message bundle before several failure paths and read back when the result text
   * is set.
   */
  private String errorMsg = null;
  Session session = null;
  String cellName = null;
  String serverName = null;
  String nodeName = null;
  String clusterName = null;
  ConfigService configService = null;
  String dbName = null;
  String schemaName = null;
  String tablespaceNamePrefix = null;
  String tablespaceDir = null;
  String storageGroup = null;
  /**
   * Buffer pool names, set only on the v6 path and passed to configMashupsDB through its parameter
   * map.
   */
  String bpIndex;
  String bpLOB;
  String bpTable32K;
  /**
   * Source datasource chosen by getSourceDatasource: jdbc/bpm/BusinessSpace when present, else
   * jdbc/mashupDS.
   */
  ObjectName bSpaceDatasource = null;
  /**
   * Datasource helper key derived from the helper class; the v7 path rewrites keys containing
   * ORACLE or MSSQLSERVER to "Oracle" and "SQLServer", and instrumentSQLScripts uses the value as
   * a folder name.
   */
  String bspaceDBType = null;
  String bspaceDBNameFolder = null;
  String contextURI = null;
  /**
   * Token-to-value map for filling SQL templates; initialize seeds the defaults and
   * instrumentSQLScripts overwrites entries for which it has non-null values.
   */
  HashMap<String, String> dbSQLTags = null;
  /**
   * Holds "v6" or "v7" once getSourceDatasource returns normally and picks the branch in execute.
   */
  String sourceVersion = null;

  /**
   * Both constructors only record the command name; all configuration work waits for execute.
   */
  public BSpaceMigrationConfigureDBTask(CommandMetadata metadata)
    throws CommandNotFoundException
  {
    super(metadata);
    this.taskName = metadata.getName();
  }

  public BSpaceMigrationConfigureDBTask(CommandData data) throws CommandNotFoundException, CommandLoadException {
    super(data);
    this.taskName = data.getName();
  }

  /**
   * The steps run in a fixed order. initialize fills the session and target names that
   * getSchemaName and getSourceDatasource read, and the source datasource decides which branch
   * runs. Failures up to the datasource lookup set an exception on the result and return. Failures
   * in the v6 properties step are not put on the result.
   */
  public void execute()
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "execute");
    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Start configuring Business Space database for migration ...");

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Initializing the parameters ...");

    try
    {
      // initialize both validates the target and registers thisCmdResult with the framework, so a
      // failure here is still reported through that result.
      initialize();
    }
    catch (InvalidParameterNameException e1)
    {
      BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", e1.getLocalizedMessage());
      this.thisCmdResult.setException(e1);
      this.thisCmdResult.setResult(e1.getLocalizedMessage());
      return;
    }
    catch (WBIConfigException e1)
    {
      BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", e1.getLocalizedMessage());
      this.thisCmdResult.setException(e1);
      this.thisCmdResult.setResult(e1.getLocalizedMessage());
      return;
    }

    // getSchemaName builds its path from cellName, which initialize filled; a null return stops
    // the command with the schema error text.
    this.schemaName = getSchemaName();
    if (this.schemaName == null) {
      this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_SCHEMA_ERROR");
      WBIConfigException e = new WBIConfigException(this.errorMsg);
      BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", this.errorMsg);
      this.thisCmdResult.setException(e);
      this.thisCmdResult.setResult(this.errorMsg);
      return;
    }

    try
    {
      // Sets bSpaceDatasource and sourceVersion together, or throws when neither datasource is
      // found.
      getSourceDatasource();
    } catch (WBIConfigException e) {
      this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_DATASOURCE_ERROR");
      BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", this.errorMsg);
      this.thisCmdResult.setException(e);
      this.thisCmdResult.setResult(this.errorMsg);
      return;
    }

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Migration source version -- " + this.sourceVersion);

    // getSourceDatasource only ever sets "v6" or "v7", so exactly one branch below runs and the
    // equals call never meets a null.
    if (this.sourceVersion.equals("v6"))
    {
      // Fixed tablespace, storage group and buffer pool names for the v6 path; the prefix and the
      // storage group also reach the SQL tags later, the rest only reach configMashupsDB.
      this.tablespaceNamePrefix = "BSP";
      this.tablespaceDir = "BSP";
      this.storageGroup = "BSPACE";
      this.bpIndex = "BP2";
      this.bpLOB = "BP3";
      this.bpTable32K = "BP32K";

      // Parameter map for the configMashupsDB admin command; for a server target clusterName is
      // null here, and for a cluster target nodeName and serverName are.
      Map map = new HashMap();
      map.put("serverName", this.serverName);
      map.put("nodeName", this.nodeName);
      map.put("clusterName", this.clusterName);
      map.put("schemaName", this.schemaName);

      map.put("tablespaceNamePrefix", this.tablespaceNamePrefix);
      map.put("tablespaceDir", this.tablespaceDir);
      map.put("storageGroup", this.storageGroup);
      map.put("bpIndex", this.bpIndex);
      map.put("bpLOB", this.bpLOB);
      map.put("bpTable32K", this.bpTable32K);

      map.put("prodDirName", "BusinessSpace");
      try
      {
        // dbName is filled from the datasource's databaseName only when the provider type matches
        // the named provider (case ignored), driverType is exactly "2", and dbName is still null
        // or empty; in every other case whatever dbName holds, possibly null, goes into the map.
        String dsLocation = WBIConfigDatasourceHelper.getProviderTypeForDS(this.session, this.bSpaceDatasource);
        String driverType = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "driverType");

        if ((dsLocation != null) && ("DB2 Universal JDBC Driver Provider".equalsIgnoreCase(dsLocation)))
        {
          if ((driverType != null) && ("2".equals(driverType))) {
            if ((this.dbName == null) || (this.dbName.equals(""))) {
              this.dbName = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName");
            }
          }
        }

        map.put("dbName", this.dbName);
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Using database name \"" + this.dbName + "\" from datasource");
      } catch (WBIConfigException e) {
        this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_DATASOURCE_ERROR");
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", this.errorMsg);
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      }

      try
      {
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Configuring Mashups DB... ");
        // Runs the configMashupsDB admin command against the source datasource with the map above;
        // any failure ends execute.
        configMashupsDB(this.session, map, this.bSpaceDatasource);
      } catch (WBIConfigException e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring Business Space : " + e.getLocalizedMessage());
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      }
      catch (InvalidParameterValueException e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring Business Space : " + e.getLocalizedMessage());
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      } catch (Exception e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring Business Space : " + e.getLocalizedMessage());
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      }

      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the database batch scripts permission ... ");
      // This folder mirrors the one instrumentSQLScripts writes to: node1 and server1 give
      // <profileInstallRoot>/dbscripts/BusinessSpace/node1_server1, a cluster C1 gives
      // .../BusinessSpace/C1. Here an empty clusterName counts as no cluster.
      String scriptDirpath = null;
      if ((this.clusterName == null) || (this.clusterName.equals("")))
      {
        scriptDirpath = profileInstallRoot + File.separator + "dbscripts" + 
          File.separator + "BusinessSpace" + File.separator + this.nodeName + "_" + 
          this.serverName;
      }
      else {
        scriptDirpath = profileInstallRoot + File.separator + "dbscripts" + 
          File.separator + "BusinessSpace" + File.separator + this.clusterName;
      }
      File[] files = BSpaceUtils.listAllFiles(scriptDirpath);

      Runtime run = Runtime.getRuntime();
      String OS = System.getProperty("os.name");

      // Mode changes are skipped when os.name contains WINDOWS in any case. Elsewhere the four
      // script names, with or without .sh, get mode 755, matched exactly and case-sensitively.
      if (OS.toUpperCase().indexOf("WINDOWS") == -1) {
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "The Operating System = " + OS);

        for (int i = 0; i < files.length; i++) {
          if ((files[i].getName().equals("configBusinessSpaceDB.sh")) || (files[i].getName().equals("createDBTables.sh")) || (files[i].getName().equals("migrateSchema.sh")) || (files[i].getName().equals("upgradeSchemaTables.sh")))
          {
            BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the permission for file -- " + files[i].getAbsolutePath());
            try {
              // exec starts chmod without waiting for it, so the loop never learns whether the
              // mode changed; only a failure to start is logged, and the loop goes on.
              run.exec(new String[] { "chmod", "755", files[i].getAbsolutePath() });
            } catch (IOException e) {
              BSpaceConfigLogger.logp(Level.WARNING, SRC_CLASS, "execute", "Error while changing the permission of the dbscripts file" + files[i].getAbsolutePath() + " : " + e.getMessage());
            }
          }

          if ((files[i].getName().equals("configBusinessSpaceDB")) || (files[i].getName().equals("createDBTables")) || (files[i].getName().equals("migrateSchema")) || (files[i].getName().equals("upgradeSchemaTables")))
          {
            BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Updating the permission for file -- " + files[i].getAbsolutePath());
            try {
              run.exec(new String[] { "chmod", "755", files[i].getAbsolutePath() });
            } catch (IOException e) {
              BSpaceConfigLogger.logp(Level.WARNING, SRC_CLASS, "execute", "Error while changing the permission of the dbscripts file" + files[i].getAbsolutePath() + " : " + e.getMessage());
            }
          }
        }
      }

      try
      {
        // The mashup datasource is looked up after configMashupsDB has run. If it is absent, the
        // WBIConfigException thrown here is reported with the datasource error text.
        ObjectName mashupDatasource = getDataSource("jdbc/mashupDS");
        if (mashupDatasource == null) {
          throw new WBIConfigException("cannot get data source with jndi name jdbc/mashupDS");
        }
        // Only for the three helper classes isOracleDBType accepts: the provider classpath is
        // replaced, the mashup datasource takes the auth aliases of the source datasource, and the
        // OracleMashup alias is then removed.
        if (isOracleDBType(mashupDatasource)) {
          updateOracleJDBCProviderClassPath(this.session, mashupDatasource);
          updateJAASForOracle(this.session, mashupDatasource, this.bSpaceDatasource);

          deleteJAAS(this.session, "OracleMashup");
        }
      }
      catch (WBIConfigException e) {
        this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_DATASOURCE_ERROR");
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", this.errorMsg);
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      } catch (Exception e) {
        this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_UPDATECLASSPATH_ERROR");
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", this.errorMsg);
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(this.errorMsg);
        return;
      }

      try
      {
        // The property file is edited before updatePropertyConfig, which is passed the same file
        // path. The schema value gets a trailing dot, so SCHEMA1 is written as
        // schemaName=SCHEMA1.; failures in this block are only logged and the command goes on.
        updatePropertiesInConfigFile(BSpaceMigrationConstants.PERSISTENCETYPE, BSpaceMigrationConstants.PERSISTENCEVALUE);
        updatePropertiesInConfigFile(new String[] { "schemaName" }, new String[] { this.schemaName + "." });

        Map serpropsMap = new HashMap();
        serpropsMap.put("serverName", this.serverName);
        serpropsMap.put("nodeName", this.nodeName);
        serpropsMap.put("clusterName", this.clusterName);
        // The deployment manager fields are passed as empty strings; only the target names, the
        // file path and the Mashups_ prefix carry values.
        serpropsMap.put("dmHost", "");
        serpropsMap.put("dmPort", "");
        serpropsMap.put("dmUser", "");
        serpropsMap.put("dmPassword", "");
        serpropsMap.put("propertyFileName", this.propertiesFilepath);
        serpropsMap.put("prefix", "Mashups_");

        updatePropertyConfig(this.session, serpropsMap);
      }
      catch (IOException ioex) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error while updating metrics in configuration file : " + ioex.getLocalizedMessage());
      }
      catch (WBIConfigException e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error while updating metrics to configuration : " + e.getLocalizedMessage());
      }

      // bspaceDBType must be set before instrumentSQLScripts runs, because the script folders are
      // picked from it.
      try
      {
        String helperClass = WBIConfigDatasourceHelper.getHelperClassForDS(this.session, this.bSpaceDatasource);
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Data source helper class = " + helperClass);

        this.bspaceDBType = WBIDBKeysHelper.getDsHelperKey(helperClass);

        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Business Space DB type = " + this.bspaceDBType);

        // On this path tablespaceNamePrefix and storageGroup are set, so the @TSPRE@ and @STOGRP@
        // tags take "BSP" and "BSPACE". A failure lands on the result, but execute still reaches
        // its closing log line.
        instrumentSQLScripts("v6");
      }
      catch (WBIConfigException e) {
        e.printStackTrace();
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(e.getLocalizedMessage());
      }

    }
    else if (this.sourceVersion.equals("v7")) {
      try {
        String helperClass = WBIConfigDatasourceHelper.getHelperClassForDS(this.session, this.bSpaceDatasource);
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Data source helper class = " + helperClass);

        this.bspaceDBType = WBIDBKeysHelper.getDsHelperKey(helperClass);

        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Business Space DB type = " + this.bspaceDBType);
        String datastoreFolder = null;
        // Each branch sets the folder name used later as db.type and fills dbName. A key that
        // matches no branch leaves datastoreFolder null and dbName as it was.
        if (this.bspaceDBType.equalsIgnoreCase("DB2_UNIVERSAL")) {
          datastoreFolder = "db2";
          this.dbName = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName");

          BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName"));
        }
        else if (this.bspaceDBType.equalsIgnoreCase("DB2UDBISERIES")) {
          this.dbName = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName");
          datastoreFolder = "db2iseries";
        }
        else if (this.bspaceDBType.indexOf("ORACLE") != -1) {
          this.bspaceDBType = "Oracle";
          datastoreFolder = "oracle";
          String url = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "URL");
          // The database name is whatever follows the last colon of the URL; for example
          // jdbc:oracle:thin:@host:1521:ORCL gives ORCL.
          this.dbName = url.substring(url.lastIndexOf(":") + 1);

          BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + this.dbName);
        }
        else if (this.bspaceDBType.indexOf("MSSQLSERVER") != -1) {
          this.bspaceDBType = "SQLServer";
          datastoreFolder = "sqlserver";
          this.dbName = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName");

          BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName"));
        }
        else if (this.bspaceDBType.indexOf("DERBY") != -1) {
          datastoreFolder = "derby";
          this.dbName = WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName");

          BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "databaseName = " + WBIConfigDatasourceHelper.getDatasourceProperty(this.session, this.bSpaceDatasource, "databaseName"));
        }

        // tablespaceNamePrefix and storageGroup are not set on this path, so those two tags keep
        // the defaults from initialize.
        instrumentSQLScripts("v7");

        // Runs only after the templates were filled without error; datastoreFolder, not
        // bspaceDBType, becomes db.type in the migration properties.
        prepareForDataMigration(datastoreFolder, this.dbName, this.schemaName);
      }
      catch (WBIConfigException e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring database : " + e.getLocalizedMessage());
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(e.getLocalizedMessage());
      } catch (IOException ioex) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring database : " + ioex.getLocalizedMessage());
        this.thisCmdResult.setException(ioex);
        this.thisCmdResult.setResult(ioex.getLocalizedMessage());
      }
      catch (Exception e) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "execute", "Error configuring database : " + e.getLocalizedMessage());
        this.thisCmdResult.setException(e);
        this.thisCmdResult.setResult(e.getLocalizedMessage());
      }
    }

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "execute", "Complete configuring Business Space database for migration ...");
  }

  /**
   * Passes the map and the datasource to the admin command of that name through the session; its
   * exceptions pass straight up to execute.
   */
  private void configMashupsDB(Session session, Map<String, String> map, ObjectName dataSource) throws WBIConfigException, InvalidParameterValueException
  {
    WBIAdminCmdUtil.invokeAdminCmd("configMashupsDB", map, dataSource, session);
  }

  private void initialize()
    throws InvalidParameterNameException, WBIConfigException
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "initialize");

    // The session comes first because getCellName and every later config lookup read it.
    this.session = getConfigSession();

    // The result is registered before it is reset and before any check can throw, so each failure
    // below reaches the caller through it.
    setCommandResult(this.thisCmdResult);

    this.thisCmdResult.reset();

    this.configService = getConfigService();
    this.serverName = ((String)getParameter("serverName"));
    this.nodeName = ((String)getParameter("nodeName"));
    this.clusterName = ((String)getParameter("clusterName"));

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "serverName=" + this.serverName);
    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "nodeName=" + this.nodeName);
    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "clusterName=" + this.clusterName);

    // Default token values. instrumentSQLScripts overwrites the DBNAME, DB_NAME, SCHEMA, TSPRE and
    // STOGRP entries when it has non-null values, and no step shown changes the TSDIR entry.
    this.dbSQLTags = new HashMap();
    this.dbSQLTags.put("\\@SCHEMA\\@", "IBMBUSSP");
    this.dbSQLTags.put("\\@DBNAME\\@", "BSPACE");
    this.dbSQLTags.put("\\@TSDIR\\@", "IBMBPMBS");
    this.dbSQLTags.put("\\@STOGRP\\@", "BSPACE");
    this.dbSQLTags.put("\\@TSPRE\\@", "BSP");
    this.dbSQLTags.put("\\@DB_NAME\\@", "BSPACE");

    // A null clusterName means a server target, which needs both nodeName and serverName; any
    // non-null clusterName, even an empty one, forbids both. For example n1 and s1 with no cluster
    // give .../BusinessSpace/n1/s1/mm.runtime.prof.
    if (this.clusterName == null) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "Cluster Name is not null");
      this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_WRONGTARGET_PARAMETERS");

      if (this.nodeName == null) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "initialize", this.errorMsg);
        throw new InvalidParameterNameException(this.errorMsg, this.nodeName);
      }
      if (this.serverName == null) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "initialize", this.errorMsg);
        throw new InvalidParameterNameException(this.errorMsg, this.serverName);
      }

      this.propertiesFilepath = (profileInstallRoot + File.separator + "BusinessSpace" + 
        File.separator + this.nodeName + File.separator + this.serverName + 
        File.separator + "mm.runtime.prof");
    }
    else {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "initialize", "Cluster Name is not null");
      this.errorMsg = logger.getResourceBundle().getString("BSPACE_MIGRATION_WRONGTARGET_PARAMETERS");

      if (this.nodeName != null) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "initialize", this.errorMsg);
        throw new InvalidParameterNameException(this.errorMsg, this.nodeName);
      }
      if (this.serverName != null) {
        BSpaceConfigLogger.logp(Level.SEVERE, SRC_CLASS, "initialize", this.errorMsg);
        throw new InvalidParameterNameException(this.errorMsg, this.serverName);
      }

      this.propertiesFilepath = (profileInstallRoot + File.separator + "BusinessSpace" + 
        File.separator + this.clusterName + File.separator + 
        "mm.runtime.prof");
    }

    // Both target forms end in the same config/ConfigService.properties suffix.
    this.propertiesFilepath += File.separator + "config" + File.separator + "ConfigService.properties";

    this.cellName = WBIConfigServiceHelper.getCellName(this.session);

    logger.logp(Level.FINE, SRC_CLASS, "initialize", "propertiesFilepath=" + this.propertiesFilepath);

    logger.logp(Level.FINE, SRC_CLASS, "initialize", "cellName=" + this.cellName);

    if (this.clusterName == null) {
      // The context URI follows the same server-or-cluster choice as the paths above.
      this.contextURI = WBIConfigServiceHelper.createServerContextURI(this.cellName, this.nodeName, this.serverName);
    }
    else {
      this.contextURI = WBIConfigServiceHelper.createClusterContextURI(this.cellName, this.clusterName);
    }

    BSpaceConfigLogger.exiting(SRC_CLASS, "initialize");
  }

  private String getSchemaName()
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "getSchemaName");

    // Reads user.install.root, the same property as profileInstallRoot; for a server this gives
    // <root>/<PARTIAL_PATH>/cell1/nodes/n1/servers/s1/config-bspace.xml.
    String installDirpath = System.getProperty("user.install.root");
    String configFilePath = "";
    if (this.clusterName == null) {
      configFilePath = installDirpath + File.separator + BSpaceMigrationConstants.PARTIAL_PATH + 
        File.separator + this.cellName + File.separator + "nodes" + 
        File.separator + this.nodeName + File.separator + "servers" + 
        File.separator + this.serverName + File.separator + "config-bspace.xml";
    }
    else {
      configFilePath = installDirpath + File.separator + BSpaceMigrationConstants.PARTIAL_PATH + 
        File.separator + this.cellName + File.separator + "clusters" + 
        File.separator + this.clusterName + File.separator + "config-bspace.xml";
    }

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "getSchemaName", "configFilePath=" + configFilePath);
    BSpaceMigrationConfigContentHandler configHandler = new BSpaceMigrationConfigContentHandler();
    // The content handler reads the schema from that file; execute treats a null return as fatal.
    String schemaName = configHandler.getSchemaName(configFilePath);

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "getSchemaName", "schemaName=" + schemaName);
    BSpaceConfigLogger.exiting(SRC_CLASS, "getSchemaName");
    return schemaName;
  }

  private ObjectName getDataSource(String dataSourceJndiName)
    throws WBIConfigException
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "getDataSource");

    String contextPath = null;

    // The containment path sets the scope of the JNDI lookup, Node=n1:Server=s1 for a server or
    // Cluster=C1 for a cluster. The result may be null, which every caller tests.
    if (this.clusterName == null) {
      contextPath = "Node=" + this.nodeName + ":Server=" + this.serverName;
    }
    else {
      contextPath = "Cluster=" + this.clusterName;
    }

    ObjectName mashupDatasource = WBIConfigDatasourceHelper.getDataSourcebyJndiName(this.session, contextPath, dataSourceJndiName);

    BSpaceConfigLogger.exiting(SRC_CLASS, "getDataSource");
    return mashupDatasource;
  }

  private boolean isOracleDBType(ObjectName mashupDatasource)
    throws WBIConfigException
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "isOracleDBType");

    boolean isOracleDB = false;

    // Only an exact, case-insensitive match on one of these three class names counts; any other
    // helper class returns false.
    String helperClass = WBIConfigDatasourceHelper.getHelperClassForDS(this.session, mashupDatasource);
    if ("com.ibm.websphere.rsadapter.OracleDataStoreHelper".equalsIgnoreCase(helperClass)) {
      isOracleDB = true;
    }
    else if ("com.ibm.websphere.rsadapter.Oracle10gDataStoreHelper".equalsIgnoreCase(helperClass)) {
      isOracleDB = true;
    }
    else if ("com.ibm.websphere.rsadapter.Oracle11gDataStoreHelper".equalsIgnoreCase(helperClass)) {
      isOracleDB = true;
    }

    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "isOracleDBType", "isOracleDBType=" + isOracleDB);
    BSpaceConfigLogger.exiting(SRC_CLASS, "isOracleDBType");
    return isOracleDB;
  }

  private void updateOracleJDBCProviderClassPath(Session session, ObjectName mashupDatasource) throws Exception {
    BSpaceConfigLogger.entering(SRC_CLASS, "updateOracleJDBCProviderClassPath");

    // The datasource's first parent is taken as its JDBC provider; with no parent the method
    // throws, and execute reports that with the classpath error text.
    ObjectName[] parents = this.configService.getRelationship(session, mashupDatasource, "parent");
    if ((parents == null) || (parents.length < 1)) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateOracleJDBCProviderClassPath", "Cannot find JDBC Provider");
      throw new Exception("Cannot find JDBC Provider");
    }
    ObjectName parent = parents[0];

    // The write goes through a config service from the factory, while the parent lookup used the
    // field set in initialize; both act on the same session.
    ConfigService configService = ConfigServiceFactory.getConfigService();
    AttributeList newAttrs = new AttributeList();
    // The new classpath attribute holds only this one entry, which names the driver jar through a
    // variable.
    String newClassPathValue = "${ORACLE_JDBC_DRIVER_PATH}/ojdbc6.jar";
    ArrayList classPathList = new ArrayList();
    classPathList.add(newClassPathValue);
    newAttrs.add(new Attribute("classpath", classPathList));
    configService.setAttributes(session, parent, newAttrs);
    BSpaceConfigLogger.exiting(SRC_CLASS, "updateOracleJDBCProviderClassPath");
  }

  private void updateJAASForOracle(Session session, ObjectName mashupDatasource, ObjectName bspaceDatasource) throws Exception {
    BSpaceConfigLogger.entering(SRC_CLASS, "updateJAASForOracle");

    // Each alias is copied from the source datasource only when it is set there; a null attribute
    // leaves the mashup datasource as it is.
    String xaRecoveryAuthAlias = WBIConfigServiceHelper.getAttribute(session, bspaceDatasource, "xaRecoveryAuthAlias");
    if (xaRecoveryAuthAlias != null) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateJAASForOracle", "update xaRecoveryAuthAlias");
      AttributeList newAttrs = new AttributeList();
      ConfigServiceHelper.setAttributeValue(newAttrs, "xaRecoveryAuthAlias", xaRecoveryAuthAlias);
      this.configService.setAttributes(session, mashupDatasource, newAttrs);
    }

    String authDataAlias = WBIConfigServiceHelper.getAttribute(session, bspaceDatasource, "authDataAlias");
    if (authDataAlias != null) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "updateJAASForOracle", "update authDataAlias");
      AttributeList newAttrs = new AttributeList();
      ConfigServiceHelper.setAttributeValue(newAttrs, "authDataAlias", authDataAlias);
      this.configService.setAttributes(session, mashupDatasource, newAttrs);
    }
    BSpaceConfigLogger.exiting(SRC_CLASS, "updateJAASForOracle");
  }

  private void deleteJAAS(Session session, String alias) throws Exception {
    BSpaceConfigLogger.entering(SRC_CLASS, "deleteJAAS");

    // A missing alias is not an error: a null lookup simply skips the delete.
    ObjectName authDataAlias = WBIConfigAuthAliasHelper.getAuthAlias(session, alias);

    if (authDataAlias != null) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "deleteJAAS", "delete authDataAlias: " + authDataAlias);
      this.configService.deleteConfigData(session, authDataAlias);
    }
    BSpaceConfigLogger.exiting(SRC_CLASS, "deleteJAAS");
  }

  private void updatePropertiesInConfigFile(String[] keys, String[] values) throws IOException
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "updatePropertiesInConfigFile");

    // Null or mismatched arrays make this a silent no-op. A key that no line contains also changes
    // nothing, though the file is still rewritten.
    if ((keys == null) || (values == null) || (keys.length != values.length)) {
      return;
    }

    // A missing file throws IOException to the caller before anything is written.
    InputStreamReader in = new InputStreamReader(new FileInputStream(this.propertiesFilepath), "UTF-8");
    BufferedReader buffReader = new BufferedReader(in);
    String lineContent = null;
    String[] foundLines = new String[keys.length];

    // remember the last line containing each key
    while ((lineContent = buffReader.readLine()) != null)
      for (int i = 0; i < keys.length; i++)
        if (lineContent.indexOf(keys[i]) != -1)
          foundLines[i] = lineContent;
    buffReader.close();
    in.close();

    File propFile = new File(this.propertiesFilepath);
    // The file is read a second time as one string and each found line is swapped. For example,
    // the found line schemaName=OLD. with the value NEW. becomes schemaName=NEW.. Keys match by
    // substring, so a line such as myschemaNameX=1 also counts as a hit for schemaName.
    String data = BSpaceUtils.getFileContents(propFile);

    for (int i = 0; i < keys.length; i++) {
      if (foundLines[i] != null) {
        // Every occurrence of the old line in the file changes, taken as plain text.
        data = data.replace(foundLines[i], keys[i] + "=" + values[i]);
      }

    }

    propFile = new File(this.propertiesFilepath);
    // The whole file is written back even when no key was found.
    BSpaceUtils.writeToFile(data, propFile);

    BSpaceConfigLogger.exiting(SRC_CLASS, "updatePropertiesInConfigFile");
  }

  private void instrumentSQLScripts(String sourceVersion)
    throws WBIConfigException
  {
    // Starts empty, so an unknown sourceVersion fills no scripts but still creates the destination
    // folder.
    File baseSQLDestDir = null;
    String[] scriptArray = new String[0];

    if (sourceVersion.equals("v6")) {
      scriptArray = new String[] { "postMigrateBusinessSpace612.sql", "postMigrateBusinessSpace620.sql" };
    }

    else if (sourceVersion.equals("v7")) {
      scriptArray = new String[] { "preMigrateBusinessSpace700.sql", "migrateBusinessSpaceSchema700.sql", "postMigrateBusinessSpace700.sql" };
    }

    // Tags are overwritten only with non-null values, so a null dbName or schema keeps the
    // defaults from initialize.
    if (this.dbName != null) {
      this.dbSQLTags.put("\\@DBNAME\\@", this.dbName);
      this.dbSQLTags.put("\\@DB_NAME\\@", this.dbName);
    }
    if (this.schemaName != null) {
      this.dbSQLTags.put("\\@SCHEMA\\@", this.schemaName);
    }
    if (this.tablespaceNamePrefix != null) {
      this.dbSQLTags.put("\\@TSPRE\\@", this.tablespaceNamePrefix);
    }
    if (this.storageGroup != null) {
      this.dbSQLTags.put("\\@STOGRP\\@", this.storageGroup);
    }
    boolean isSuccess = true;

    // Any key other than DB2_UNIVERSAL names its own source folder. For example, "Oracle" on v7
    // reads <wasHome>/dbscripts/BusinessSpace/Oracle and writes to
    // <profileInstallRoot>/dbscripts/BusinessSpace/n1_s1/Oracle/<dbName>.
    if (!this.bspaceDBType.equals("DB2_UNIVERSAL")) {
      StringBuffer baseSQLSourceDirpath = new StringBuffer();
      baseSQLSourceDirpath.append(wasHome).append(File.separator);
      baseSQLSourceDirpath.append("dbscripts").append(File.separator);
      baseSQLSourceDirpath.append("BusinessSpace").append(File.separator);
      baseSQLSourceDirpath.append(this.bspaceDBType);

      StringBuffer baseSQLDestDirpath = new StringBuffer();
      baseSQLDestDirpath.append(profileInstallRoot).append(File.separator);
      baseSQLDestDirpath.append("dbscripts").append(File.separator);
      baseSQLDestDirpath.append("BusinessSpace").append(File.separator);
      if (this.clusterName == null) {
        baseSQLDestDirpath.append(this.nodeName).append("_");
        baseSQLDestDirpath.append(this.serverName).append(File.separator);
      }
      else {
        baseSQLDestDirpath.append(this.clusterName).append(File.separator);
      }
      baseSQLDestDirpath.append(this.bspaceDBType).append(File.separator);

      baseSQLDestDirpath.append(this.dbName);

      baseSQLDestDir = new File(baseSQLDestDirpath.toString());
      if (!baseSQLDestDir.exists()) {
        baseSQLDestDir.mkdirs();
      }

      for (int i = 0; i < scriptArray.length; i++) {
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "Instrumenting migration database script -- " + scriptArray[i]);

        // A failed script clears isSuccess but the loop continues, so every script is tried before
        // the method throws.
        if (!BSpaceSQLFileHelper.instrumentAndOutputSQLFile(baseSQLSourceDirpath.toString(), scriptArray[i], baseSQLDestDir.toString(), scriptArray[i], this.dbSQLTags, false))
        {
          isSuccess = false;
        }
      }
    }
    else {
      // DB2_UNIVERSAL fills two script sets, from the DB2 and DB2zOS source folders, each written
      // under a destination folder named after the platform and then dbName.
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "DB2 - Instrumenting DB2 distributed and zOS scripts");

      String platform = null;
      StringBuffer sourceSQLdirpath = new StringBuffer();
      sourceSQLdirpath.append(wasHome).append(File.separator);
      sourceSQLdirpath.append("dbscripts").append(File.separator);
      sourceSQLdirpath.append("BusinessSpace").append(File.separator);
      sourceSQLdirpath.append("DB2");

      StringBuffer destSQLdirpath = new StringBuffer();
      destSQLdirpath.append(profileInstallRoot).append(File.separator);
      destSQLdirpath.append("dbscripts").append(File.separator);
      destSQLdirpath.append("BusinessSpace").append(File.separator);

      if (this.clusterName == null) {
        destSQLdirpath.append(this.nodeName).append("_");
        destSQLdirpath.append(this.serverName).append(File.separator);
      }
      else {
        destSQLdirpath.append(this.clusterName).append(File.separator);
      }

      platform = "DB2";
      destSQLdirpath.append(platform).append(File.separator);
      destSQLdirpath.append(this.dbName);

      baseSQLDestDir = new File(destSQLdirpath.toString());
      if (!baseSQLDestDir.exists()) {
        baseSQLDestDir.mkdirs();
      }

      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "DB2 - Instrumenting DB2 Distributed");
      for (int i = 0; i < scriptArray.length; i++) {
        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "Instrumenting migration database script -- " + scriptArray[i]);

        if (!BSpaceSQLFileHelper.instrumentAndOutputSQLFile(sourceSQLdirpath.toString(), scriptArray[i], baseSQLDestDir.toString(), scriptArray[i], this.dbSQLTags, false))
        {
          isSuccess = false;
        }

      }

      // The DB2zOS set is produced only when every DB2 script succeeded; otherwise control goes
      // straight to the failure throw.
      if (isSuccess) {
        sourceSQLdirpath = new StringBuffer();
        sourceSQLdirpath.append(wasHome).append(File.separator);
        sourceSQLdirpath.append("dbscripts").append(File.separator);
        sourceSQLdirpath.append("BusinessSpace").append(File.separator);
        sourceSQLdirpath.append("DB2zOS");

        destSQLdirpath = new StringBuffer();
        destSQLdirpath.append(profileInstallRoot).append(File.separator);
        destSQLdirpath.append("dbscripts").append(File.separator);
        destSQLdirpath.append("BusinessSpace").append(File.separator);

        if (this.clusterName == null) {
          destSQLdirpath.append(this.nodeName).append("_");
          destSQLdirpath.append(this.serverName).append(File.separator);
        }
        else {
          destSQLdirpath.append(this.clusterName).append(File.separator);
        }

        platform = "DB2zOS";
        destSQLdirpath.append(platform).append(File.separator);
        destSQLdirpath.append(this.dbName);

        baseSQLDestDir = new File(destSQLdirpath.toString());
        if (!baseSQLDestDir.exists()) {
          baseSQLDestDir.mkdirs();
        }

        BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "DB2 - Instrumenting DB2zOS");
        for (int i = 0; i < scriptArray.length; i++) {
          BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "Instrumenting migration database script -- " + scriptArray[i]);

          if (!BSpaceSQLFileHelper.instrumentAndOutputSQLFile(sourceSQLdirpath.toString(), scriptArray[i], baseSQLDestDir.toString(), scriptArray[i], this.dbSQLTags, false))
          {
            isSuccess = false;
          }

        }

      }

    }

    // A failed script in either set ends here with a WBIConfigException for the caller to report.
    if (isSuccess) {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "Successfully instrumented SQL Files");
    } else {
      BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "instrumentSQLScripts", "Instrumenting SQL Files not successful");
      throw new WBIConfigException("Instrumenting SQL Files not successful");
    }
  }

  // A BusinessSpace datasource means a v6 source, a mashup datasource a v7 source
  private void getSourceDatasource()
    throws WBIConfigException
  {
    // The Business Space datasource wins when both exist. If neither is found, this throws.
    if (getDataSource("jdbc/bpm/BusinessSpace") != null) {
      // The lookup runs again to store its value, so the chosen datasource is fetched twice.
      this.bSpaceDatasource = getDataSource("jdbc/bpm/BusinessSpace");
      this.sourceVersion = "v6";
    } else if (getDataSource("jdbc/mashupDS") != null) {
      this.bSpaceDatasource = getDataSource("jdbc/mashupDS");
      this.sourceVersion = "v7";
    } else {
      throw new WBIConfigException("cannot get data source with jndi name jdbc/bpm/BusinessSpace or jdbc/mashupDS");
    }
  }

  private void prepareForDataMigration(String dbType, String dbName, String schema)
    throws Exception
  {
    // The single key is set to a config-relative folder. For example, cell1, n1 and s1 give
    // config/cells/cell1/nodes/n1/servers/s1/mm/migration, and cluster C1 gives
    // config/cells/cell1/clusters/C1/mm/migration.
    String[] dataMigrationConfig = { "com.ibm.mashups.directory.migration" };
    String[] dataMigrationValues = null;

    if ((this.clusterName == null) || (this.clusterName.equals(""))) {
      dataMigrationValues = new String[] { "config/cells/" + this.cellName + "/nodes/" + this.nodeName + "/servers/" + this.serverName + "/mm/migration" };
    }
    else
    {
      dataMigrationValues = new String[] { "config/cells/" + this.cellName + "/clusters/" + this.clusterName + "/mm/migration" };
    }

    // ConfigService.properties is edited first, then updatePropertyConfig is given that file, and
    // only then is the migration document written; if the key has no line in the file, the value
    // is not added.
    updatePropertiesInConfigFile(dataMigrationConfig, dataMigrationValues);
    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "prepareForDataMigration", "Updating property com.ibm.mashups.directory.migration=" + dataMigrationValues[0]);

    Map serpropsMap = new HashMap();
    serpropsMap.put("serverName", this.serverName);
    serpropsMap.put("nodeName", this.nodeName);
    serpropsMap.put("clusterName", this.clusterName);
    serpropsMap.put("dmHost", "");
    serpropsMap.put("dmPort", "");
    serpropsMap.put("dmUser", "");
    serpropsMap.put("dmPassword", "");
    serpropsMap.put("propertyFileName", this.propertiesFilepath);
    serpropsMap.put("prefix", "Mashups_");

    updatePropertyConfig(this.session, serpropsMap);

    copyDataMigrationPropertiesFile(this.session, this.nodeName, this.serverName, this.clusterName, dbType, dbName, schema);
  }

  /**
   * Static and driven only by its arguments and the session, so it reads no instance fields; the
   * cell name is fetched from the session again.
   */
  public static void copyDataMigrationPropertiesFile(Session session, String nodeName, String serverName, String clusterName, String dbType, String dbName, String schema)
    throws Exception
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "copyDataMigrationPropertiesFile");
    BSpaceConfigLogger.logp(Level.FINE, SRC_CLASS, "copyDataMigrationPropertiesFile", "nodeName=" + nodeName + ",serverName=" + serverName + ",clusterName=" + clusterName + ",dbType=" + dbType + ",dbName=" + dbName + ",schema=" + schema);

    String cellName = WBIConfigServiceHelper.getCellName(session);

    String contextUri = null;
    String resourceWorkspacePath = null;
    if ((clusterName == null) || (clusterName.equals(""))) {
      contextUri = WBIConfigServiceHelper.createServerContextURI(cellName, nodeName, serverName);
      resourceWorkspacePath = getServerConfigRoot(session, cellName, nodeName, serverName, "");
    }
    else {
      contextUri = WBIConfigServiceHelper.createClusterContextURI(cellName, clusterName);
      resourceWorkspacePath = getClusterConfigRoot(session, cellName, clusterName, "");
    }
    // createDocument and the file path below name the same mm/migration file, once relative to the
    // context URI and once under the workspace root.
    String fname = "migration/migration2002to3001.properties";
    // The workspace resource is created and saved first; the filled contents are then written to
    // the matching path directly on disk.
    createDocument(session, contextUri, fname);

    // If the config root lookup failed, resourceWorkspacePath is empty and this path starts at
    // /mm/migration.
    String migrationPropertiesPath = resourceWorkspacePath + "/" + "mm" + "/" + "migration" + "/" + "migration2002to3001.properties";
    File migrationPropertiesFile = new File(migrationPropertiesPath);

    String migrationProperties = fillInDataMigrationProperties(dbType, dbName, schema);
    FileUtilities.writeToFile(migrationProperties, migrationPropertiesFile);

    BSpaceConfigLogger.exiting(SRC_CLASS, "copyDataMigrationPropertiesFile");
  }

  protected static void createDocument(Session session, String contextURI, String fileName)
  {
    String mName = "createDocument";

    if (BSpaceConfigLogger.isLoggable(Level.FINER)) {
      BSpaceConfigLogger.entering(SRC_CLASS, mName, new Object[] { session, contextURI, fileName });
    }
    try {
      // findContext resolves the server or cluster context, and the document is placed under its
      // mm folder.
      RepositoryContext iDocCtx = WorkspaceHelper.getWorkspace(session).findContext(contextURI);

      String docPath = "mm/" + fileName;

      URI docURI = URI.createURI(docPath);

      // With loadOnDemand false, getResource only returns a resource already in the set; otherwise
      // a new empty one is created.
      Resource resource = iDocCtx.getResourceSet().getResource(
        docURI, false);
      if (resource == null) {
        resource = iDocCtx.getResourceSet().createResource(docURI);
      }
      // Failures anywhere in this block are printed and swallowed, so the caller goes on to write
      // the file regardless.
      resource.setModified(true);
      resource.setTrackingModification(true);
      resource.save(new HashMap());
    } catch (WorkSpaceException e) {
      e.printStackTrace();
    } catch (ConfigServiceException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns "" if the workspace lookup fails. For example, root /ws, cell c1, cluster C1 and an
   * empty key give /ws/cells/c1/clusters/C1.
   */
  protected static String getClusterConfigRoot(Session session, String cell, String cluster, String key)
  {
    String configRoot = "";
    try {
      String root = WorkspaceHelper.getWorkspace(session).getRootContext().getPath();
      configRoot = root + "/" + "cells" + "/" + cell + "/" + 
        "clusters" + "/" + cluster + key;
    } catch (ConfigServiceException e) {
      e.printStackTrace();
    }

    return configRoot;
  }

  /**
   * Same as the cluster form, with nodes/n1/servers/s1 in place of clusters/C1, and "" on failure.
   */
  protected static String getServerConfigRoot(Session session, String cell, String node, String server, String key) {
    String configRoot = "";
    try {
      String root = WorkspaceHelper.getWorkspace(session).getRootContext().getPath();
      configRoot = root + "/" + "cells" + "/" + cell + "/" + 
        "nodes" + "/" + node + "/" + 
        "servers" + "/" + server + key;
    } catch (ConfigServiceException e) {
      e.printStackTrace();
    }

    return configRoot;
  }

  private static String fillInDataMigrationProperties(String dbType, String dbName, String schema)
    throws WBIConfigException, IOException
  {
    BSpaceConfigLogger.entering(SRC_CLASS, "copyDataMigrationPropertiesFile");
    File newFile = null;
    String fileName = "migration2002to3001.properties";
    // The template comes from <wasHome>/BusinessSpace/mm.runtime/migration and is edited in a copy
    // under <profileInstallRoot>/temp, leaving the installed template unchanged.
    String sourcePath = wasHome + File.separator + "BusinessSpace" + File.separator + "mm.runtime" + File.separator + "migration";

    String tmpDir = profileInstallRoot + File.separator + "temp";
    // A plain file named temp is deleted and replaced by a folder, so the copy below has a
    // directory to write into.
    if (!new File(tmpDir).exists()) {
      new File(tmpDir).mkdirs();
    } else if (!new File(tmpDir).isDirectory()) {
      new File(tmpDir).delete();
      new File(tmpDir).mkdirs();
    }
    File orgFile = new File(sourcePath, fileName);
    newFile = new File(tmpDir, fileName);
    FileUtilities.copyFile(orgFile, newFile, true);
    String tmpFile = tmpDir + File.separator + fileName;
    // The source datasource name and source schema are fixed values. The database name, target
    // schema and db.type come from the arguments, for example db.type "db2" for a DB2_UNIVERSAL
    // key.
    BSpaceAdminHelper.replaceConfigServiceFileProperties(tmpFile, "source.datasource.name", "mashupDS");
    BSpaceAdminHelper.replaceConfigServiceFileProperties(tmpFile, "source.db.schema.name", "BSPMGTMP");
    BSpaceAdminHelper.replaceConfigServiceFileProperties(tmpFile, "source.db.database.name", dbName);
    BSpaceAdminHelper.replaceConfigServiceFileProperties(tmpFile, "target.db.schema.name", schema);
    BSpaceAdminHelper.replaceConfigServiceFileProperties(tmpFile, "db.type", dbType);
    // Returns the edited text; the temp copy stays on disk afterwards.
    return FileUtilities.getFileContents(new File(tmpDir, fileName));
  }

  /**
   * Runs the updatePropertyConfig admin command with the given map; the map's propertyFileName
   * points it at the properties file that updatePropertiesInConfigFile has just edited.
   */
  public void updatePropertyConfig(Session session, Map<String, String> serpropsMap) throws WBIConfigException {
    WBIAdminCmdUtil.invokeAdminCmd("updatePropertyConfig", serpropsMap, session);
  }
}
