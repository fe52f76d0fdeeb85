/*
 * Stand-in for the server's database key utilities: the database key of a data store helper class.
 */
package com.ibm.wbi.utils.db;

public class WBIDBKeysHelper {

	public static String getDsHelperKey(String helperClass) {
		String name = helperClass.substring(helperClass.lastIndexOf('.') + 1);
		if (name.equals("DB2UniversalDataStoreHelper")) {
			return "DB2_UNIVERSAL";
		} else if (name.equals("DB2AS400DataStoreHelper")) {
			return "DB2UDBISERIES";
		} else if (name.startsWith("Oracle") && name.endsWith("DataStoreHelper")) {
			return "ORACLE";
		} else if (name.equals("MicrosoftSQLServerDataStoreHelper")) {
			return "MSSQLSERVER";
		} else if (name.equals("DerbyDataStoreHelper")) {
			return "DERBY";
		}
		return name;
	}
}
