package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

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

	/**
	 * Checks /Permissions Help as both plug-ins give it: its 14 lines 9 a page, its errors, and for
	 * Alice, who must be online holding Groups.Permissions.Group.Add alone, that one line.
	 */
	public void checkHelp() {
		String first = type("permissions help");
		assertTrue(first.startsWith("§bPermissions help: Page 1/2\n"), first);
		assertEquals(10, first.lines().count());
		String second = type("permissions help 2");
		assertTrue(second.startsWith("§bPermissions help: Page 2/2\n"), second);
		assertEquals(6, second.lines().count());
		assertEquals("§cInvalid page number\n" + first, type("permissions help x"));
		assertEquals("§cPage number out of range\n", type("permissions help 9"));
		assertEquals("[Alice] §bPermissions help: Page 1/1\n[Alice] /Permissions GAdd <group> - add a group\n",
				type("as Alice permissions help"));
	}

	/**
	 * Checks that every subcommand asks the console for its missing arguments and refuses Alice,
	 * who must be online holding no node.
	 */
	public void checkRefusals() {
		String refused = "[Alice] §cYou don't have permission to use that command\n";
		for (String command : new String[] { "padd", "premove", "pgive Bob", "ptake Bob", "pgroup", "gadd", "gremove", "ggive admin", "gtake admin", "gprefix" }) {
			assertEquals("§cIncorrect amount of arguments\n", type("permissions " + command), command);
			assertEquals(refused, type("as Alice permissions " + command + " x"), command);
		}
		assertEquals(refused, type("as Alice permissions plist"));
		assertEquals(refused, type("as Alice permissions glist default"));
	}

	/**
	 * Checks that Alice, quitting, and Bob, kicked, lose the node, which both must hold online.
	 */
	public void checkQuitAndKickTakeOff(String node) {
		Player alice = Bukkit.getPlayer("Alice");
		Player bob = Bukkit.getPlayer("Bob");
		assertTrue(alice.hasPermission(node) && bob.hasPermission(node));
		type("quit Alice", "kick Bob");
		assertFalse(alice.hasPermission(node));
		assertFalse(bob.hasPermission(node));
	}
}
