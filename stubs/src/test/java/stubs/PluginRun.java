package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Test harness of the plug-in modules: runs the module's plug-in from target/classes on the console
 * server, in a folder, as the server starts it from its jar.
 */
public class PluginRun {
	private final File folder;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ConsoleServer server;
	private JavaPlugin plugin;

	public PluginRun(File folder) {
		this.folder = folder;
	}

	/**
	 * Starts the plug-in on a new server in the folder, as after a restart, and types the lines.
	 */
	public String start(String... lines) throws Exception {
		server = new ConsoleServer(folder, new PrintStream(printed, true, UTF_8));
		plugin = server.enable(new File("target/classes"));
		printed.reset();
		return type(lines);
	}

	/**
	 * Types the lines and returns what was printed since the last call, which holds no error.
	 */
	public String type(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		String out = printed.toString(UTF_8);
		printed.reset();
		assertFalse(out.contains("Exception"), out);
		return out;
	}

	public void stop() {
		server.disable();
	}

	/**
	 * Calls the plug-in's public method of that name.
	 */
	public Object call(String name, Object... args) throws Exception {
		for (Method method : plugin.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return method.invoke(plugin, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
