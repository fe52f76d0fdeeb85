/*
 * Stand-in for the profile-migration tool's exception for a document or collection that is not there.
 */
package com.ibm.wsspi.migration.document.exceptions;

public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
