/*
 * Stand-in for the server's database constants: the dbscripts folder of each database key.
 */
package com.ibm.wbi.utils.db;

import java.util.HashMap;
import java.util.Map;

public class WBIDBConstants {

	public static final Map<String, String> DB_DIR_MAP = new HashMap<String, String>();

	static {
		DB_DIR_MAP.put("DB2_UNIVERSAL", "DB2");
		DB_DIR_MAP.put("DB2UDBISERIES", "DB2iSeries");
		DB_DIR_MAP.put("ORACLE", "Oracle");
		DB_DIR_MAP.put("MSSQLSERVER", "SQLServer");
		DB_DIR_MAP.put("DERBY", "Derby");
	}
}
