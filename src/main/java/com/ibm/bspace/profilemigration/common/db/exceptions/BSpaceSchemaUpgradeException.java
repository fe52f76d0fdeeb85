/*
 * Checked exception for failed schema upgrade steps, thrown by the migration tables' deleteData;
 * all four constructors pass message and cause unchanged to Exception.
 */
package com.ibm.bspace.profilemigration.common.db.exceptions;

public class BSpaceSchemaUpgradeException extends Exception {
	private static final long serialVersionUID = 4755111614147376192L;
	public BSpaceSchemaUpgradeException(String message, Throwable cause) {
		super(message, cause);
	}
	public BSpaceSchemaUpgradeException(String message) {
		super(message);
	}
	public BSpaceSchemaUpgradeException(Throwable cause) {
		super(cause);
	}
	public BSpaceSchemaUpgradeException() {
		super();
	}
}
