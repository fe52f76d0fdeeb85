/*
 * Stand-in for the application server's trace facility, over java.util.logging (one logger per
 * registered class; entries are logged at FINER).
 */
package com.ibm.ejs.ras;

public class Tr {

	/**
	 * @param group the trace group (not used by the stand-in)
	 * @param bundle the message bundle (not used: entries carry no message keys)
	 */
	public static TraceComponent register(Class<?> traceClass, String group, String bundle) {
		return new TraceComponent(traceClass);
	}

	public static void entry(TraceComponent tc, String methodName) {
		tc.getLogger().entering(tc.getClassName(), methodName);
	}

	public static void entry(TraceComponent tc, String methodName, Object[] parameters) {
		tc.getLogger().entering(tc.getClassName(), methodName, parameters);
	}
}
