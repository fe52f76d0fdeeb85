/*
 * Stand-in for the application server's system class loader: a URLClassLoader, so code running
 * in the server can add jars to it (URLClassLoader.addURL). Used with
 * -Djava.system.class.loader=host.HostClassLoader.
 */
package host;

import java.net.URL;
import java.net.URLClassLoader;

public class HostClassLoader extends URLClassLoader {

	static {
		ClassLoader.registerAsParallelCapable();
	}

	public HostClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}
}
