// Stand-in for the Bukkit API (no registry serves it): the base of a plug-in's main class. The
// console server creates it from the jar's plugin.yml and calls init before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private FileConfiguration config;

	/**
	 * Takes the name and commands from plugin.yml; the data folder is plugins/<name>.
	 */
	public void init(Server server, FileConfiguration description, File pluginsFolder) {
		this.server = server;
		this.name = description.getString("name");
		this.dataFolder = new File(pluginsFolder, name);
		ConfigurationSection section = description.getConfigurationSection("commands");
		if (section != null) {
			for (String command : section.getKeys(false)) {
				String usage = description.getString("commands." + command + ".usage");
				commands.add(new PluginCommand(command, usage == null ? "/<command>" : usage));
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	/**
	 * A file of the plug-in's jar; null when the jar has none.
	 */
	public InputStream getResource(String filename) {
		URL url = ((URLClassLoader) getClass().getClassLoader()).findResource(filename);
		try {
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * config.yml of the data folder, with the jar's config.yml as its defaults.
	 */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			InputStream defaults = getResource("config.yml");
			if (defaults != null) {
				config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	/**
	 * The plugin.yml command of that name, ignoring case; null when there is none.
	 */
	public PluginCommand getCommand(String name) {
		for (PluginCommand command : commands) {
			if (command.getName().equalsIgnoreCase(name)) {
				return command;
			}
		}
		return null;
	}
}
