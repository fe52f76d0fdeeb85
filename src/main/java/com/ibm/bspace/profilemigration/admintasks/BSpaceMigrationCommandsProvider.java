/*
 * Creates the Business Space migration admin commands for the command framework, choosing the task
 * class from the command's name. createCommand builds a new task from its metadata, and
 * loadCommand rebuilds one from its command data. Both accept the same three names and map each
 * one to the same task class. Any other name is logged as severe and rejected with
 * CommandNotFoundException, so neither method returns a null task.
 */
package com.ibm.bspace.profilemigration.admintasks;

import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BSpaceMigrationCommandsProvider extends CommandProvider {

	private static final String SRC_CLASS = BSpaceMigrationCommandsProvider.class.getName();
	/**
	 * Messages are resolved through the migration message bundle named here, which is the same
	 * bundle name the upgrade-schema task uses.
	 */
	private static final Logger logger = Logger.getLogger(SRC_CLASS, "com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationPIIMessages");
	
	public BSpaceMigrationCommandsProvider() {
	}

	
	/**
	 * This factory method gets called when command framework needs to create an instance of the command
	 * from its metadata.
	 */
	
	public AbstractAdminCommand createCommand(CommandMetadata metadata) throws CommandNotFoundException {
		logger.entering(SRC_CLASS, "createCommand");
		
		final String taskName = metadata.getName();
		logger.logp(Level.FINE, SRC_CLASS, "createCommand", "Creating the Business Space Migration Command " + taskName);
		
		AbstractAdminCommand task = null;
		
		// String.equals is case-sensitive, so a name that differs only in case, such as
		// UpdateBusinessSpaceRuntimeForMigration, falls through to the not-found branch.
		if(taskName.equals("updateBusinessSpaceRuntimeForMigration")) {
			task = new BSpaceMigrationUpdateRuntimeTask(metadata); 			
		} else if(taskName.equals("configureBusinessSpaceForMigration")) {
			task = new BSpaceMigrationConfigureDBTask(metadata); 
		} else if(taskName.equals("upgradeBusinessSpaceSchemaForMigration")) {
			task = new BSpaceUpgradeSchemaTask(metadata); 
		} else {
			logger.logp(Level.SEVERE, SRC_CLASS, "createCommand", "Cannot find task command " + taskName + " to create.");
			throw new CommandNotFoundException(taskName);
		}
		
		// Only the exit trace is guarded by the FINE check; the entry trace above is written
		// unconditionally.
		if(logger.isLoggable(Level.FINE))
			logger.exiting(SRC_CLASS, "createCommand", task);
			
		return task;
	}

	
	/**
	 * This factory method gets called when command framework needs to create an instance of the command
	 * from its command data.
	 */
	public AbstractAdminCommand loadCommand(CommandData data) throws CommandNotFoundException, CommandLoadException {
		
		logger.entering(SRC_CLASS, "loadCommand");
		final String taskName = data.getName();
		logger.logp(Level.FINE, SRC_CLASS, "loadCommand", "Loading the Business Space Command " + taskName);
		
		AbstractAdminCommand task = null;
		
		// This chain must list the same names and classes as createCommand; a name added only
		// there could be created but not reloaded from saved command data.
		if(taskName.equals("updateBusinessSpaceRuntimeForMigration")) {
			task = new BSpaceMigrationUpdateRuntimeTask(data); 
		} else if(taskName.equals("configureBusinessSpaceForMigration")) {
			task = new BSpaceMigrationConfigureDBTask(data); 
		} else if(taskName.equals("upgradeBusinessSpaceSchemaForMigration")) {
			task = new BSpaceUpgradeSchemaTask(data); 
		} else {
			logger.logp(Level.SEVERE, SRC_CLASS, "loadCommand", "Cannot find task command " + taskName + " to load.");
			throw new CommandNotFoundException(taskName);
		}

		if(logger.isLoggable(Level.FINE))
			logger.exiting(SRC_CLASS, "loadCommand", task);
		
		return task;
	}
}
