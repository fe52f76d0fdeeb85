/*
 * Stand-in for the application server's admin-command framework exception of that name.
 */
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidParameterValueException(String message) {
		super(message);
	}
}
