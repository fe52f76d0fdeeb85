/*
 * Stand-in for the application server's admin-command framework exception of that name.
 */
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterNameException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param parameterName the parameter at fault (may be null)
	 */
	public InvalidParameterNameException(String message, String parameterName) {
		super(message);
	}
}
