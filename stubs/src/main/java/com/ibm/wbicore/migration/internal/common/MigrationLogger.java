/*
 * Stand-in for the profile-migration tool's log: static tracing over one java.util.logging.Logger.
 */
package com.ibm.wbicore.migration.internal.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards each trace call to one shared java.util.logging Logger.
 */
public class MigrationLogger {

	private static final Logger logger = Logger.getLogger("com.ibm.wbicore.migration");

	public static void entering(String className, String methodName) {
		logger.entering(className, methodName);
	}

	public static void exiting(String className, String methodName) {
		logger.exiting(className, methodName);
	}

	public static void logp(Level level, String className, String methodName, String message) {
		logger.logp(level, className, methodName, message);
	}
}
