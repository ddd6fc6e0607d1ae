/*
 * Plugin entry point. onEnable wires the Permissions command executor and the player listener,
 * copies options from config.yml into PermManager and ChatFormatter, writes config defaults, loads
 * Help.yml and then constructs PermManager. onDisable strips permission attachments from every
 * online player. sendHelp filters help lines by the sender's permissions and pages them.
 */
package com.gmail.Lecrayen.Platinum;

import com.gmail.Lecrayen.Platinum.Listener.ListenerPlayer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Groups extends JavaPlugin {
	
	  /**
	   * Help holds Help.yml merged with the jar's defaults. It is null until reloadHelp runs.
	   */
	  public FileConfiguration Help = null;
	  public File HelpFile = null;
	  
	  public void onEnable() {
		  this.getCommand("Permissions").setExecutor(new CommandPermissions(this));
		  getServer().getPluginManager().registerEvents(new ListenerPlayer(), this);
		  // Options are read before loadDefaults copies defaults, so keys missing from the file
		  // leave PermManager and ChatFormatter settings as they were.
		  loadOptions();
		  loadDefaults();
		  reloadHelp();
		  
		  new PermManager(this);
	  }
	  
	  public void onDisable() {
		  for (Player player : Bukkit.getOnlinePlayers()) {
			  PermManager.removePlayerAttachment(player);
		  }
	  }
	  
	  private void loadDefaults() {
			FileConfiguration config = getConfig();
			config.options().copyDefaults(true);
			saveConfig();
		}
		
		private void loadOptions() {
			// Each contains check means an absent key keeps the current setting instead of setting
			// false or null.
			if (getConfig().contains("Users.auto-add")) {
				PermManager.setAutoAddPlayer(getConfig().getBoolean("Users.auto-add"));
			}
			if (getConfig().contains("Users.auto-default")) {
				PermManager.setAutoDefault(getConfig().getBoolean("Users.auto-default"));
			}
			if (getConfig().contains("Other-Settings.format")) {
				ChatFormatter.setFormat(getConfig().getString("Other-Settings.format"));
			}
		}
	  	
		public void reloadHelp() {
			if (HelpFile == null) {
			    HelpFile = new File(getDataFolder(), "Help.yml");
			}
			// A missing Help.yml loads as an empty configuration, and the jar copy supplies the
			// defaults.
			Help = YamlConfiguration.loadConfiguration(HelpFile);
			// Look for defaults in the jar
			InputStream defConfigStream = this.getResource("Help.yml");
			if (defConfigStream != null) {
			    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			    Help.setDefaults(defConfig);
			}
			// Defaults are copied in memory only; nothing here saves Help back to disk.
			Help.options().copyDefaults(true);
		}
		
		public void sendHelp(CommandSender sender, String section, String page) {
			ArrayList<String> help = new ArrayList<String>();
			int pageNumber = 0;
			try{
			    // Pages are 1-based for users, so "2" becomes index 1. A non-numeric page sends an
			    // error but keeps index 0, so page 1 is shown next.
			    pageNumber = Integer.parseInt(page)-1;
			} catch(NumberFormatException e){
				sender.sendMessage("§cInvalid page number");
			}

			for (String permname : Help.getConfigurationSection("Permissions.Groups." + section).getKeys(false)) {
				// Keys use '&' in place of dots, so a key "Permissions&Player&Add" is shown only
				// if the sender holds "Groups.Permissions.Player.Add". The console sees every
				// entry.
				if ((sender instanceof ConsoleCommandSender) || (sender.hasPermission("Groups." + permname.replace('&', '.')))) {
					help.add(Help.getString("Permissions.Groups." + section + "." + permname.replace('.', '&')));
				}
			}
			
			
			// Nine entries per page. With 10 entries the header reads (10+8)/9 = 2 pages, and page
			// 2 shows only index 9. With none, page 1 is shown empty.
			if ((pageNumber >= 0) && (pageNumber*9 < Math.max(help.size(), 1))) {
				sender.sendMessage("§b" + section + " help: Page " + (pageNumber + 1) + "/" + Math.max(1, (help.size()+8)/9));
				for (int x = 0; x < 9; x++) {
					// This stops the last page at the list end. With 10 entries, page 2 prints
					// only index 9.
					if (x + 9*pageNumber <= help.size()-1) {
						sender.sendMessage(help.get(x + pageNumber*9) + "");
					}
				}
			} else {
				sender.sendMessage("§cPage number out of range");
			}
		}
}
