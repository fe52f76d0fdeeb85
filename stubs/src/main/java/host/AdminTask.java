/*
 * Runner standing in for the application server's admin console: runs one of the project's admin
 * commands the way the server's command framework does.
 *
 *   java -Dwas.install.root=<installation> -Duser.install.root=<profile> host.AdminTask <taskName> [-<param> <value>]...
 *
 * Loads the profile's configuration repository into a session, creates the command through the
 * project's command provider, sets the parameters and the session, executes it, saves the
 * repository and prints the command's result and exception. Exits with 1 on an exception.
 */
package host;

import com.ibm.bspace.profilemigration.admintasks.BSpaceMigrationCommandsProvider;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class AdminTask {

	public static void main(String[] args) throws Exception {
		Session session = new Session(System.getProperty("user.install.root"));
		AbstractAdminCommand command;
		try {
			command = run(session, args);
		} catch (CommandNotFoundException e) {
			System.out.println("Exception: " + e);
			System.exit(1);
			return;
		}
		session.save();

		CommandResultImpl result = command.getCommandResult();
		Throwable exception = result == null ? null : result.getException();
		System.out.println("Result: " + (result == null ? null : result.getResult()));
		System.out.println("Exception: " + exception);
		if (exception != null) {
			System.exit(1);
		}
	}

	/**
	 * Creates the command args[0] through the provider, sets the parameters of the rest of args
	 * and the session, and executes it.
	 */
	public static AbstractAdminCommand run(Session session, String[] args) throws CommandNotFoundException {
		AbstractAdminCommand command = new BSpaceMigrationCommandsProvider().createCommand(new CommandMetadata(args[0]));
		for (int i = 1; i + 1 < args.length; i += 2) {
			command.setParameter(args[i].substring(1), args[i + 1]);
		}
		command.setConfigSession(session);
		command.execute();
		return command;
	}
}
