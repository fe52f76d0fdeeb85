/*
 * Stand-in for the application server's trace component of one class (see Tr).
 */
package com.ibm.ejs.ras;

import java.util.logging.Logger;

public class TraceComponent {

	private final String className;
	private final Logger logger;

	TraceComponent(Class<?> traceClass) {
		className = traceClass.getName();
		logger = Logger.getLogger(className);
	}

	public String getClassName() {
		return className;
	}

	public Logger getLogger() {
		return logger;
	}
}
