/*
 * Runner standing in for the application server's profile-migration tool: runs the project's
 * migration plug-ins the way the tool does.
 *
 *   java -Dwas.install.root=<new installation> -DsourceInstallRoot=<old installation>
 *        -DsourceProfileName=<old profile's name> -DsourceProfileVersion=<e.g. 620>
 *        host.Migration <oldProfile> <backupFolder> <newProfile> [dmgr]
 *
 * Confirms the scenario, runs the pre-upgrade transforms (old profile -> backup folder), then the
 * post-upgrade transforms (backup folder -> new profile); "dmgr" marks the profiles as deployment
 * managers. Then prints the component's database settings of the source profile and, for the new
 * profile, the Jython upgrade scripts, node type, node name and profile type.
 */
package host;

import com.ibm.bspace.profilemigration.common.BSpaceDatabaseUpgradeHelper;
import com.ibm.bspace.profilemigration.common.BSpaceProfileUpgradeHelper;
import com.ibm.bspace.profilemigration.internal.BSpaceWASMigrationModification;
import com.ibm.wbicore.migration.common.DeploymentTargetConfig;
import com.ibm.wsspi.migration.transform.DocumentTransform;
import com.ibm.wsspi.migration.utility.ProductImage;
import com.ibm.wsspi.migration.utility.Scenario;
import com.ibm.wsspi.profile.registry.Profile;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class Migration {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
		File backup = new File(args[1]);
		File newProfile = new File(args[2]);
		migrate(new File(args[0]), backup, newProfile, args.length > 3 && args[3].equals("dmgr"));
		System.out.println("widgets folder: " + new File(newProfile, "BusinessSpace/datamigration/widgets").isDirectory());

		List<DeploymentTargetConfig> configs = new BSpaceDatabaseUpgradeHelper().getComponentDatabaseConfig();
		for (int i = 0; i < configs.size(); i++) {
			System.out.println("database: " + configs.get(i));
		}

		BSpaceProfileUpgradeHelper helper = new BSpaceProfileUpgradeHelper(System.getProperty("was.install.root"), new File(newProfile, "config").getPath(), backup.getPath());
		String script = helper.getNextJythonScript();
		while (script.length() > 0) {
			System.out.println("script: " + script);
			script = helper.getNextJythonScript();
		}
		System.out.println("node type: " + helper.getNodeType());
		System.out.println("node name: " + helper.getNodeName());
		System.out.println("profile type: " + helper.getProfileType());
	}

	/**
	 * The plug-in's transforms: old profile -> backup folder (made when missing), then backup
	 * folder -> new profile. Installations: system properties sourceInstallRoot and was.install.root.
	 */
	public static void migrate(File oldProfile, File backup, File newProfile, boolean dmgr) throws Exception {
		File oldRoot = new File(System.getProperty("sourceInstallRoot"));
		File newRoot = new File(System.getProperty("was.install.root"));
		Profile source = new Profile(oldProfile, dmgr);
		Profile saved = new Profile(backup, dmgr);
		Profile target = new Profile(newProfile, dmgr);
		BSpaceWASMigrationModification modification = new BSpaceWASMigrationModification();
		modification.confirmScenario(new Scenario(new ProductImage(oldRoot, source), new ProductImage(newRoot, target)), source, target);

		new File(backup, "config").mkdirs();
		Vector<DocumentTransform> transforms = new Vector<DocumentTransform>();
		modification.providePreUpgradeTransforms(transforms, new Scenario(new ProductImage(oldRoot, source), new ProductImage(newRoot, saved)));
		complete("pre-upgrade", transforms);

		transforms = new Vector<DocumentTransform>();
		modification.providePostUpgradeTransforms(transforms, new Scenario(new ProductImage(oldRoot, saved), new ProductImage(newRoot, target)));
		complete("post-upgrade", transforms);
	}

	private static void complete(String step, Vector<DocumentTransform> transforms) throws Exception {
		for (int i = 0; i < transforms.size(); i++) {
			System.out.println(step + ": " + transforms.get(i).getClass().getSimpleName());
			transforms.get(i).complete();
		}
	}
}
