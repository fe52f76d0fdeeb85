package com.ibm.bspace.admin.helpers;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static tracing of the dashboard admin tasks over one java.util.logging logger.
 * BSpaceAdminHelper.initializeLogger adds the task's log file to it.
 */
public class BSpaceConfigLogger {

	private static final Logger logger = Logger.getLogger(BSpaceConfigLogger.class.getName());

	public static void logp(Level level, String sourceClass, String sourceMethod, String message) {
		logger.logp(level, sourceClass, sourceMethod, message);
	}

	public static void entering(String sourceClass, String sourceMethod) {
		logger.entering(sourceClass, sourceMethod);
	}

	public static void entering(String sourceClass, String sourceMethod, Object[] params) {
		logger.entering(sourceClass, sourceMethod, params);
	}

	public static void exiting(String sourceClass, String sourceMethod) {
		logger.exiting(sourceClass, sourceMethod);
	}

	public static boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	/**
	 * From now on every level is logged, to the given handler as well.
	 */
	static void addHandler(Handler handler) {
		logger.setLevel(Level.ALL);
		logger.addHandler(handler);
	}
}
