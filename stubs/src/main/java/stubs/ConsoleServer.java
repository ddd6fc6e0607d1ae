// Stand-in for a Bukkit server (none can be had here): it loads one plug-in jar, enables it, and
// reads lines that stand for what players and the console do, until "stop" or the end of input:
//   join NAME | quit NAME | kick NAME | chat NAME MESSAGE... | as NAME COMMAND ARGS... | has NAME NODE
// Any other line is a console command, such as "permissions glist".
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server, PluginManager {
	// The words that a player line needs, by its first word.
	private static final Map<String, Integer> PLAYER_LINES = Map.of("join", 2, "quit", 2, "kick", 2, "chat", 3, "as", 3, "has", 3);

	private final File folder;
	private final PrintStream out;
	private final ConsoleCommandSender console;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();
	private JavaPlugin plugin;

	/**
	 * The plug-ins' data folders go under folder/plugins; all output goes to out.
	 */
	public ConsoleServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = new ConsoleCommandSender(out);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar server.jar <plug-in jar>");
			System.exit(2);
		}
		ConsoleServer server = new ConsoleServer(new File(System.getProperty("user.dir")), System.out);
		server.enable(new File(args[0]));
		server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/**
	 * Loads the plug-in named by the plugin.yml of the jar (or classes folder) in a class loader of
	 * its own, and enables it.
	 */
	public JavaPlugin enable(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		URL pluginYml = loader.findResource("plugin.yml");
		if (pluginYml == null) {
			throw new IllegalArgumentException("No plugin.yml in " + jar);
		}
		FileConfiguration description = YamlConfiguration.loadConfiguration(pluginYml.openStream());
		Bukkit.setServer(this);
		plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins"));
		out.println("Enabling " + description.getString("name"));
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Runs each line until "stop" or the end of input, then disables the plug-in. An exception from
	 * a line is printed and the server goes on.
	 */
	public void run(BufferedReader in) throws IOException {
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				handle(line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace(out);
			}
		}
		disable();
	}

	public void disable() {
		out.println("Disabling plug-in");
		plugin.onDisable();
	}

	public void handle(String line) {
		if (line.isEmpty()) {
			return;
		}
		String[] words = line.split("\\s+");
		Integer needed = PLAYER_LINES.get(words[0]);
		if (needed == null) {
			dispatch(console, words);
			return;
		}
		if (words.length < needed) {
			out.println("Usage: join|quit|kick NAME, chat NAME MESSAGE, as NAME COMMAND, has NAME NODE");
			return;
		}
		Player player = words[0].equals("join") ? new Player(words[1], out) : getPlayer(words[1]);
		if (player == null) {
			out.println(words[1] + " is not online");
			return;
		}
		switch (words[0]) {
		case "join":
			players.put(player.getName().toLowerCase(), player);
			callEvent(new PlayerJoinEvent(player));
			break;
		case "kick":
			callEvent(new PlayerKickEvent(player));
			// A kicked player quits as well.
		case "quit":
			callEvent(new PlayerQuitEvent(player));
			players.remove(player.getName().toLowerCase());
			break;
		case "chat":
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, line.split("\\s+", 3)[2]);
			callEvent(chat);
			out.println(String.format(chat.getFormat(), player.getName(), chat.getMessage()));
			break;
		case "as":
			dispatch(player, Arrays.copyOfRange(words, 2, words.length));
			break;
		default:
			out.println(player.hasPermission(words[2]));
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		PluginCommand command = plugin.getCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command: " + label);
		} else if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", label));
		}
	}

	private void callEvent(PlayerEvent event) {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace(out);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void registerEvents(Listener listener, Plugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new SimpleEntry<Listener, Method>(listener, method));
			}
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}
}
