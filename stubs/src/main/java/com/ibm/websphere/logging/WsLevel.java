/*
 * Stand-in for the application server's logging levels (the server is not part of this project).
 * Only the levels the project uses, mapped onto java.util.logging.
 */
package com.ibm.websphere.logging;

import java.util.logging.Level;

public final class WsLevel {
	public static final Level FINE = Level.FINE;
	public static final Level FINER = Level.FINER;
	public static final Level FINEST = Level.FINEST;

	private WsLevel() {
	}
}
