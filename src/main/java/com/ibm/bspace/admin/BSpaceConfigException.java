package com.ibm.bspace.admin;

/**
 * Checked exception for a failure while changing the dashboard configuration.
 */
public class BSpaceConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public BSpaceConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
