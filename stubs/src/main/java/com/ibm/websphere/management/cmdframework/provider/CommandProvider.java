/*
 * Stand-in for the application server's admin-command framework: a provider creates the commands
 * it knows by name.
 */
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class CommandProvider {

	public abstract AbstractAdminCommand createCommand(CommandMetadata metadata) throws CommandNotFoundException;

	public abstract AbstractAdminCommand loadCommand(CommandData data) throws CommandNotFoundException, CommandLoadException;
}
