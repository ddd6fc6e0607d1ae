/*
 * Keeps a registry of permission groups and users backed by Permissions/Permissions.yml and turns
 * it into Bukkit permission attachments for online players. The constructor stores the plugin,
 * loads the YAML with any jar defaults, saves it, then builds Group objects before User objects so
 * users can be linked to groups by name, and gives each online player a fresh attachment. All
 * state is static and shared: the user and group lists, the name-keyed attachment map and the live
 * configuration object. The "put" methods and setPermission change memory only and serve loading,
 * while "set", addPermission and removePermission also write the configuration and call
 * updatePermissionsConfig. An instance must be constructed before any static method is used, since
 * the plugin and configuration are unset until then.
 */
package com.gmail.Lecrayen.Platinum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Handles users/players and groups
 */

public class PermManager {
	
	// Variables
	private static HashMap<String, PermissionAttachment> playerAttachments = new HashMap<String, PermissionAttachment>();
	/**
	 * Every User constructor appends itself here, so duplicates are avoided only by going through
	 * newUser; lookups are linear and ignore case.
	 */
	private static ArrayList<User> playerList = new ArrayList<User>();
	/**
	 * Every Group constructor appends itself here; newGroup is the duplicate-avoiding entry point.
	 */
	private static ArrayList<Group> groupList = new ArrayList<Group>();
	/**
	 * Live configuration; reloadPermissions replaces this object, so any edit must be saved before
	 * a reload or it is lost.
	 */
	private static FileConfiguration Permissions;
	/**
	 * Resolved once on the first reload, then reused for every save and load.
	 */
	private static File PermissionsFile;
	/**
	 * Owner of every attachment and source of the data folder, jar resource and logger.
	 */
	private static Groups plugin;
	/**
	 * When off, a player without a User gets an empty attachment and new users are not put in
	 * "default".
	 */
	private static Boolean autoDef = false;
	/**
	 * When on, online players lacking a User at load time get one written to the configuration.
	 */
	private static Boolean autoAdd = true;
	public final static String[] nulls = { "" }; // Used for adding just the sectionpath as a default option
	
	public PermManager(Groups instance) {
		plugin = instance;
		loadPermissionsConfig();
	}
	
	/**
	 * The reload must come first, since saveCustomConfig skips saving while the configuration or
	 * file is still null; getData runs last so it reads the saved state.
	 */
	public void loadPermissionsConfig() {
		reloadPermissions();
		// After the reload Permissions is non-null, so this returns that same object.
		getCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml").options().copyDefaults(true);
		saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
		getData();
	}
	
	/**
	 * Applies the configuration to game
	 */
	private void getData() {
		
		// Creates groups, and their permissions
		if (Permissions.contains("Groups"))
			for (String groupkey : Permissions.getConfigurationSection("Groups").getKeys(false)) {
				// Passing false writes nothing to the configuration; an existing group with the
				// same name is reused.
				Group group = newGroup(groupkey, false);
				// Permissions
				if (Permissions.contains("Groups." + groupkey + ".Permissions") ) {
					for (String permission : Permissions.getStringList("Groups." + groupkey + ".Permissions"))
						group.setPermission(permission);
				}
				// Prefix
				if (Permissions.contains("Groups." + groupkey + ".Prefix"))
					group.putPrefix(Permissions.getString("Groups." + groupkey + ".Prefix"));
			}
		
		// Creates users and their permissions
		if (Permissions.contains("Users"))
			for (String userkey : Permissions.getConfigurationSection("Users").getKeys(false)) {
				// Both flags false, so no configuration is written and no default group is
				// assigned here.
				User user = newUser(userkey, false, false);
				// Permissions
				if (Permissions.contains("Users." + userkey + ".Permissions") ) {
					for (String permission : Permissions.getStringList("Users." + userkey + ".Permissions"))
						user.setPermission(permission);
				}
				// Group
				if (Permissions.contains("Users." + userkey + ".Group"))
					for (Group group : getGroups())
						if (group.getName().equalsIgnoreCase(Permissions.getString("Users." + userkey + ".Group")))
							user.putGroup(group);
		}
		
		// Creates a player if none exists in users, and add default permission
		for (Player player : Bukkit.getOnlinePlayers()) {
			// This attachment is swapped for a fresh one inside updatePlayer below.
			addPlayerAttachment(player);
			// Example: autoAdd on, unknown player "Alex" gets entries written via new User(..,
			// true, true), and with autoDef also on is placed in "default".
			if (getUser(player.getName()) == null && getAutoAddPlayer())
				new User(player.getName(), true, true);
			updatePlayer(player);
		}
		
	}
	
	/**
	 * Updates the permissions.yml file and reloads it into the game
	 */
	public static void updatePermissionsConfig() {
		// Save must precede reload, because reload rereads the file and drops unsaved in-memory
		// edits.
		saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
		reloadPermissions();
	}
	
	/**
	 * Updates a player with their permissions
	 * @param player
	 */
	public static void updatePlayer(Player player) {
		// A player with no User gets the "default" group's permissions only when auto default is
		// on and that group exists. Otherwise the player gets an empty attachment.
		ArrayList<String> perms = new ArrayList<String>();
		// A User with a null group contributes only its own permissions.
		if (getUser(player.getName()) != null)
			perms.addAll(getUser(player.getName()).getCombinedPermissions());
		else if (getAutoDefault() && getGroup("default") != null)
			perms.addAll(getGroup("default").getPermissions());
		// Dropping the old attachment first ensures revoked permissions disappear instead of
		// lingering beside the new set.
		if (playerAttachments.containsKey(player.getName()))
			removePlayerAttachment(player);
		addPlayerAttachment(player);
		PermissionAttachment att = getPlayerAttachment(player.getName());
		for (String perm : perms)
			att.setPermission(perm, true);
	}
	
	public static HashMap<String, PermissionAttachment> getPlayerAttachments() { return playerAttachments; }
	public static ArrayList<Group> getGroups() { return groupList; }
	public static ArrayList<User> getUsers() { return playerList; }
	
	/**
	 * Keyed by player name; a second call replaces the map entry with the newly created
	 * attachment.
	 */
	public static void addPlayerAttachment(Player player) { playerAttachments.put(player.getName(), player.addAttachment(plugin)); }
	public static PermissionAttachment getPlayerAttachment(String player) { return playerAttachments.get(player); }
	public static void removePlayerAttachment(Player player) { player.removeAttachment(playerAttachments.get(player.getName())); playerAttachments.remove(player.getName()); }
	
	/**
	 * Get-or-create by case-insensitive name; when the user exists, the flags are ignored and
	 * nothing is written.
	 */
	public static User newUser(String name, Boolean newPlayer, Boolean addToConfig) {
		if ( getUser(name) == null )
			return new User(name, newPlayer, addToConfig);
		else
			return getUser(name);
	}
	
	/**
	 * Get-or-create by case-insensitive name; the newGroup flag only matters when a group is
	 * created.
	 */
	public static Group newGroup(String name, Boolean newGroup) {
		if ( getGroup(name) == null )
			return new Group(name, newGroup);
		else
			return getGroup(name);
	}
	
	/**
	 * Linear search ignoring case; returns null when no user matches.
	 */
	public static User getUser(String name) {
		for (User user : playerList)
			if (user.getName().equalsIgnoreCase(name))
				return user;
		return null;
	}
	
	public static void removeUser(String name) {
		for (User user : playerList)
			if (user.getName().equalsIgnoreCase(name)) {
				// Breaking right after the removal matters, as continuing the for-each over a
				// modified list would throw ConcurrentModificationException.
				playerList.remove(user);
				break;
			}
		if (Permissions.contains("Users." + name)) {
			Permissions.set("Users." + name, null);
			updatePermissionsConfig();
		}
		// instanceof is false for a null result, so only an online player is refreshed.
		if (Bukkit.getPlayer(name) instanceof Player) {
			Player player = Bukkit.getPlayer(name);
			// With the User gone, updatePlayer rebuilds the attachment from the "default" group
			// when autoDef is on, otherwise empty.
			removePlayerAttachment(player);
			updatePlayer(player);
		}
	}
	
	public static Group getGroup(String name) {
		for (Group group : groupList)
			if (group.getName().equalsIgnoreCase(name))
				return group;
		return null;
	}

	/**
	 * Members of the removed group are moved to "default" through setGroup, which writes each
	 * change; if "default" itself is removed, members get a null group written as "".
	 */
	public static void removeGroup(String name) {
		for (Group group : groupList)
			if (group.getName().equalsIgnoreCase(name)){
				// The break after removal avoids ConcurrentModificationException from the
				// enclosing for-each.
				groupList.remove(group);
				for (User user : playerList)
					if (user.getGroup() == group)
						user.setGroup(getGroup("default"));
				break;
			}
		if (Permissions.contains("Groups." + name)) {
			Permissions.set("Groups." + name, null);
			updatePermissionsConfig();
		}
		// The removed group's members are now in "default", so every online player is updated.
		for (Player player : Bukkit.getOnlinePlayers())
			updatePlayer(player);
	}
	
	public static void setAutoDefault(Boolean val) {
		autoDef = val;
	}
	
	public static Boolean getAutoDefault() {
		return autoDef;
	}
	
	public static void setAutoAddPlayer(Boolean val) {
		autoAdd = val;
	}
	
	public static Boolean getAutoAddPlayer() {
		return autoAdd;
	}
	
	public static class User implements Serializable {
		
		private static final long serialVersionUID = -441177300535606914L;
		private String name;
		private Group group;
		private ArrayList<String> permissions = new ArrayList<String>();
		
		/**
		 * Example: newPlayer true, addToConfig false, autoAdd false gives neither branch, so the
		 * user exists only in memory with no group.
		 */
		public User(String name, Boolean newPlayer, Boolean addToConfig) {
			this.name = name;
			// Parsed as (newPlayer && autoAdd) || addToConfig.
			if (newPlayer && getAutoAddPlayer() || addToConfig) {
				// addDefault leaves existing values in place; copyDefaults makes the save write
				// these entries only where missing.
				Permissions.addDefault("Users." + name + ".Permissions", nulls);
				Permissions.addDefault("Users." + name + ".Group" , "");
				updatePermissionsConfig();
			}
			// The save before this one reloads Permissions, so this set acts on the fresh object;
			// the group is null if "default" does not exist.
			if (getAutoDefault() && newPlayer && (getAutoAddPlayer() || addToConfig)) {
				Permissions.set("Users." + name + ".Group" , "default");
				updatePermissionsConfig();
				group = PermManager.getGroup("default");
			}
			// No duplicate check here; newUser performs it.
			playerList.add(this);
		}
		
		public String getName() { return name; }
		
		public Group getGroup() { return group; }
		
		// If the config has not yet been loaded
		public void putGroup(Group group) { this.group = group; }
		
		// If config is already loaded; a null group (no "default" left) is written as "", as for a new user
		public void setGroup(Group group) { this.group = group; Permissions.set("Users." + name + ".Group" , this.group == null ? "" : this.group.getName()); updatePermissionsConfig(); }
		
		public ArrayList<String> getPermissions() { return permissions;	}
		
		// If the config has not yet been loaded
		public void setPermission(String permission) {
			if ( !permissions.contains(permission) )
				permissions.add(permission);
		}
		
		// If config is already loaded
		public void addPermission(String permission) {
			if ( !permissions.contains(permission) ) {
				// Reads the stored list with an empty fallback, appends and writes it back,
				// keeping file and memory in step.
				ArrayList<String> all = (ArrayList<String>) Permissions.getList("Users." + name + ".Permissions", new ArrayList<String>());
				all.add(permission);
				Permissions.set("Users." + name + ".Permissions",  all);
				permissions.add(permission);
				// The player's attachment changes only on a later updatePlayer call.
				updatePermissionsConfig();
			}
		}
		
		// If config is already loaded
		public void removePermission(String permission) {
			if ( permissions.contains(permission) ) {
				ArrayList<String> all = (ArrayList<String>) Permissions.getList("Users." + name + ".Permissions", new ArrayList<String>());
				all.remove(permission);
				Permissions.set("Users." + name + ".Permissions",  all);
				permissions.remove(permission);
				updatePermissionsConfig();
			}
		}
		
		/**
		 * Builds a new list, user permissions then group ones, without removing duplicates: user
		 * [a] with group [a, b] yields [a, a, b], which updatePlayer sets harmlessly twice.
		 */
		public ArrayList<String> getCombinedPermissions() {
			ArrayList<String> permissions = new ArrayList<String>();
			permissions.addAll(this.permissions);
			if (group != null)
				permissions.addAll(group.getPermissions());
			return permissions;
		}
	}
	
	public static class Group implements Serializable {
		
		private static final long serialVersionUID = -5443532143397698096L;
		private String name;
		private String prefix = "";
		private ArrayList<String> permissions =  new ArrayList<String>();
		
		/**
		 * With newGroup true, empty Permissions and Prefix entries are added as defaults and
		 * saved.
		 */
		public Group(String name, Boolean newGroup) {
			this.name = name;
			if (newGroup) {
				Permissions.addDefault("Groups." + name + ".Permissions", nulls);
				Permissions.addDefault("Groups." + name + ".Prefix" , "");
				updatePermissionsConfig();
			}
			groupList.add(this);
		}

		public String getName() { return name; }
		
		public String getPrefix() { return prefix; }
		
		// If the config has not yet been loaded
		public void putPrefix(String prefix) { this.prefix = prefix; }
		
		// If config is already loaded
		public void setPrefix(String prefix) { this.prefix = prefix; Permissions.set("Groups." + name + ".Prefix" , this.prefix); updatePermissionsConfig(); }
		
		public ArrayList<String> getPermissions() { return permissions;	}
		
		// If the config has not yet been loaded
		public void setPermission(String permission) {
			if ( !permissions.contains(permission) )
				permissions.add(permission);
		}
		
		// If config is already loaded
		public void addPermission(String permission) {
			if ( !permissions.contains(permission) ) {
				ArrayList<String> all = (ArrayList<String>) Permissions.getList("Groups." + name + ".Permissions", new ArrayList<String>());
				all.add(permission);
				Permissions.set("Groups." + name + ".Permissions",  all);
				permissions.add(permission);
				updatePermissionsConfig();
				// Refreshes players without a User, who may be receiving the "default" group, and
				// members of this group.
				for (Player player : Bukkit.getOnlinePlayers())
					if (getUser(player.getName()) == null || getUser(player.getName()).getGroup() == this)
						updatePlayer(player);
			}
		}

		// If config is already loaded
		public void removePermission(String permission) {
			if ( permissions.contains(permission) ) {
				ArrayList<String> all = (ArrayList<String>) Permissions.getList("Groups." + name + ".Permissions", new ArrayList<String>());
				all.remove(permission);
				Permissions.set("Groups." + name + ".Permissions",  all);
				permissions.remove(permission);
				updatePermissionsConfig();
				for (Player player : Bukkit.getOnlinePlayers())
					if (getUser(player.getName()) == null || getUser(player.getName()).getGroup() == this)
						updatePlayer(player);
			}
		}
	}

	/**
	 * Loads the file and attaches jar defaults so missing keys fall back to them.
	 */
	private static void reloadPermissions() {
		if (PermissionsFile == null)
			PermissionsFile = new File(plugin.getDataFolder(), "Permissions" + File.separator + "Permissions.yml");
		Permissions = YamlConfiguration.loadConfiguration(PermissionsFile);
		// Look for defaults in the jar
		InputStream defConfigStream = plugin.getResource("Permissions.yml");
		// No defaults are attached when the jar has no Permissions.yml resource.
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			Permissions.setDefaults(defConfig);
		}
		// Users and groups that are added later as defaults are written by the next save.
		Permissions.options().copyDefaults(true);
	}
	
	private static void reloadCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
		if (customConfigFile == null)
			customConfigFile = new File(plugin.getDataFolder(), name);
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		// Look for defaults in the jar
		InputStream defConfigStream = plugin.getResource(name);
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			customConfig.setDefaults(defConfig);
		}
	}
	
	private static FileConfiguration getCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
		if (customConfig == null)
			reloadCustomConfig(customConfig, customConfigFile, name);
		return customConfig;
	}
	
	/**
	 * Returns without writing when either argument is null; an IOException is logged as severe,
	 * not rethrown.
	 */
	private static void saveCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
		if (customConfig == null || customConfigFile == null)
			return;
		try { getCustomConfig(customConfig, customConfigFile, name).save(customConfigFile);
		} catch (IOException ex) { plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex); }
	}
}
