/*
 * Stand-in for the server's configuration utility exception.
 */
package com.ibm.wbi.utils.configservice;

public class WBIConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public WBIConfigException(String message) {
		super(message);
	}

	public WBIConfigException(Throwable cause) {
		super(cause);
	}
}
