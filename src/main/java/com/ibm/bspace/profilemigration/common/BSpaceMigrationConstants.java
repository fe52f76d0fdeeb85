/*
 * Shared constants for Business Space profile migration. They cover data source and application
 * file names, default database object names, SQL script placeholders, configuration directory and
 * file names, paired persistence type and value lists, and JDBC driver class names. Interface
 * fields are implicitly public, static and final, so any implementing or referencing class sees
 * them as compile-time constants.
 */
package com.ibm.bspace.profilemigration.common;

import java.io.File;

public interface BSpaceMigrationConstants
{
  static final String BUSINESSSPACE = "BusinessSpace";
  static final String BSPACE_JNDI_NAME = "jdbc/bpm/BusinessSpace";
  static final String MASHUPS_JNDI_NAME = "jdbc/mashupDS";
  static final String MASHUPS_ORACLE_ALIASS_NAME = "OracleMashup";

  static final String BSPACE_EARFILE_NAME = "BSpaceManager.ear";
  static final String BSPACE_WIDGETS_EARFILE_NAME = "BSpaceWidgets.ear";
  
  /**
   * getSchemaName in BSpaceMigrationConfigContentHandler falls back to this value when the
   * configuration file has no schemaName element.
   */
  static final String BSPACE_DEFAULT_SCHEMA_NAME = "IBMBUSSP";
  
  static final String BSPACE_DEFAULT_TABLESPACE_PREFIX = "BSP";
  static final String BSPACE_DEFAULT_TABLESPACEDIR_NAME = "BSP";
  static final String BSPACE_DEFAULT_STGGRP_NAME = "BSPACE";
  
  static final String BSPACE_DEFAULT_BP_INDEX = "BP2";
  static final String BSPACE_DEFAULT_BP_LOB = "BP3";
  static final String BSPACE_DEFAULT_BP_TABLE32K = "BP32K";

  /**
   * In Java source the two backslashes become one, so the string holds a backslash before each @.
   * Used as a regular expression, for example with String.replaceAll, each backslash-@ matches a
   * literal @ around DB_NAME.
   */
  static final String BSPACE_SQLTAG_DB_NAME = "\\@DB_NAME\\@";
  /**
   * Escaped the same way as the tag above, so it works as a regular expression that matches the
   * literal tag text.
   */
  static final String BSPACE_SQLTAG_TABLESPACE_NAME = "\\@TSPRE\\@";

  static final String BSPACE_CONFIG_URI = "config-bspace.xml";
  /**
   * Built with File.separator, so the value is config/cells on Unix-like systems and config\cells
   * on Windows.
   */
  static final String PARTIAL_PATH = "config" + File.separator + "cells";
  static final String SERVER_DIRECTORY = "servers";
  static final String CLUSTERS_DIRECTORY = "clusters";
  
  static final String MIGRATION = "migration";
  static final String DATA_MIGRATION_PROPERTIES_FILE = "migration2002to3001.properties";
  static final String DBSCRIPTS = "dbscripts";
  static final String OS_WINDOWS = "WINDOWS";
  /**
   * OS_WINDOWS and SH_EXT are separate constants, so callers can choose a script extension by
   * platform.
   */
  static final String SH_EXT     = ".sh";
  static final String DB_BATCH_SCRIPT_FILENAME = "configBusinessSpaceDB";
  static final String DB_CREATE_TABLES_FILENAME = "createDBTables";
  static final String DB_MIGRATE_SCHEMA = "migrateSchema";
  static final String DB_UPGRADE_SCHEMA_TABLES = "upgradeSchemaTables";
  static final String PROVIDER_DB2_UNIVERSAL = "DB2 Universal JDBC Driver Provider";

  static final String PII_RESOURCE_BUNDLE_NAME = "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages";  
  
  /**
   * Array containing valid persistence type values
   */
  public static final String[] PERSISTENCETYPE = {
	"com.ibm.mm.framework.model.ac",
	"com.ibm.mm.framework.model.catalog",
	"com.ibm.mm.framework.model.navigation",
	"com.ibm.mm.framework.model.layout",
	"com.ibm.mm.framework.model.preference",
	"com.ibm.mm.framework.model.community",
	"com.ibm.mm.framework.model.space",
	"com.ibm.mm.framework.model.template",
	"com.ibm.mm.framework.model.filestore"
  };
  
  /**
   * Array containing valid persistence value names
   */
  public static final String[] PERSISTENCEVALUE = {
	"rdbms.persistence.ac",
	"rdbms.persistence.catalog",
	"rdbms.persistence.navigation",
	"rdbms.persistence.layout",
	"rdbms.persistence.preference",
	"rdbms.persistence.community",
	"rdbms.persistence.space",
	"rdbms.persistence.template",
	"rdbms.persistence.filestore"
  };
  
  /**
   * Defines the database driver name to use for DB2 databases
   */
  public static final String DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";

  /**
   * Defines the database driver name to use for Oracle databases
   */
  public static final String ORACLE_DRIVER = "oracle.jdbc.OracleDriver";

  /**
   * Defines the database driver name to use for SQLServer databases
   */
  public static final String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  /**
   * Defines the database driver name to use for DB2zOS databases
   */
  public static final String DB2ZOS_DRIVER = "com.ibm.db2.jcc.DB2Driver";
}
