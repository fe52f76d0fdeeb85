/*
 * Stand-in for the application server's admin-command framework: a command with its parameters,
 * the configuration session it works in and its result.
 */
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAdminCommand {
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private Session session;
	private CommandResultImpl commandResult;

	public AbstractAdminCommand(CommandMetadata metadata) {
	}

	public AbstractAdminCommand(CommandData data) {
	}

	public abstract void execute();

	/**
	 * @return the value set for the parameter, or null when it is unset
	 */
	public Object getParameter(String parameterName) throws InvalidParameterNameException {
		return parameters.get(parameterName);
	}

	public void setParameter(String parameterName, Object value) {
		parameters.put(parameterName, value);
	}

	public Session getConfigSession() {
		return session;
	}

	public void setConfigSession(Session session) {
		this.session = session;
	}

	public ConfigService getConfigService() {
		return ConfigServiceFactory.getConfigService();
	}

	public CommandResultImpl getCommandResult() {
		return commandResult;
	}

	public void setCommandResult(CommandResultImpl commandResult) {
		this.commandResult = commandResult;
	}
}
