/*
 * Stand-in for the profile-migration tool's exception of a failed migration step.
 */
package com.ibm.wbicore.migration;

public class MigrationException extends Exception {
	private static final long serialVersionUID = 1L;

	public MigrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
