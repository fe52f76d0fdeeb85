/*
 * Stand-in for the application server's admin-command framework: the result of one command run.
 */
package com.ibm.websphere.management.cmdframework.provider;

public class CommandResultImpl {
	private Object result;
	private Throwable exception;

	public void reset() {
		result = null;
		exception = null;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
