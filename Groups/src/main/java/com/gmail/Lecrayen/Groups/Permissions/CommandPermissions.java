/*
 * Handles the Permissions command, where the first argument picks a subcommand that edits or lists
 * per-player permission sets and groups. Player entries live in the plugin's Permissions config
 * under Users.<name>, with Permissions and Group keys, and groups live under Groups.<name>, with
 * Permissions and Prefix keys. Player subcommands also change the matching PermSet held by
 * PermissionsManager. Every subcommand that changes data calls reloadPermissions first and
 * dataLoadPermissions(true) last. Apart from Help, every branch checks a Groups.Permissions.* node
 * on the sender and replies with a coloured message.
 */
package com.gmail.Lecrayen.Groups.Permissions;

import com.gmail.Lecrayen.Groups.Groups;
import com.gmail.Lecrayen.Groups.Services.PermissionsManager;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandPermissions implements CommandExecutor{
	private Groups plugin;
	public CommandPermissions(Groups plugin){
		this.plugin = plugin;
	}

	/**
	 * Two-entry list written as the Permissions value of each player added by PAdd and each group
	 * added by GAdd; later PGive and GGive read that list back and append to it rather than
	 * replacing it.
	 */
	String[] nulls = {"empty","empty"};

	/**
	 * Returns true whenever the command name is Permissions, even with no arguments or an unknown
	 * subcommand, which get no reply; false is returned only for other command names, which makes
	 * Bukkit print the command's usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("Permissions")) {
			if (args.length >= 1) {
				if (args[0].equalsIgnoreCase("Help")) {
					if (args.length >= 2) {
						// args[1] is passed on unparsed as the help page; without it page "1" is
						// shown.
						plugin.sendHelp(sender, "Permissions", args[1]);
					} else {
						plugin.sendHelp(sender, "Permissions", "1");
					}
				} else if (args[0].equalsIgnoreCase("PAdd")) { //add a player to permsSet
					if (sender.hasPermission("Groups.Permissions.Player.Add")) {
						if (args.length >= 2) {
							// Existence is judged from the config path, whose keys are
							// case-sensitive, so a name typed in another case counts as a new
							// player.
							if (plugin.Permissions.contains("Users." + args[1])) {
								sender.sendMessage("§cThat player is already in the permissions list");
							} else {
								plugin.reloadPermissions();
								// The PermSet is created in memory before any config entry is
								// made, keyed by the name exactly as typed.
								PermissionsManager.addPlayer(args[1]);
								// These go in through addDefault rather than set, and the player's
								// group starts as the literal name default.
								plugin.Permissions.addDefault("Users." + args[1] + ".Permissions", nulls);
								plugin.Permissions.addDefault("Users." + args[1] + ".Group", "default");
								plugin.dataLoadPermissions(true);
								sender.sendMessage("§bPlayer permission set added: §f" + args[1]);
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("PRemove")) { //remove a player from permSet
					if (sender.hasPermission("Groups.Permissions.Player.Remove")) {
						if (args.length >= 2) {
							if (plugin.Permissions.contains("Users." + args[1])) {
								plugin.reloadPermissions();
								PermissionsManager.removePlayer(args[1]);
								// Setting Users.<name> to null deletes the player's whole section,
								// after the PermSet was dropped from memory on the line before.
								plugin.Permissions.set("Users." + args[1],null);
								plugin.dataLoadPermissions(true);
								sender.sendMessage("§bPlayer permission set removed: §f" + args[1]);
							} else {
								sender.sendMessage("§cThat player isn't in the permissions list");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("PGive")) { //give a permission to a player
					if (sender.hasPermission("Groups.Permissions.Player.Give")) {
						// PGive and PTake need three arguments: the player name, then the
						// permission node.
						if (args.length >= 3) {
							if (plugin.Permissions.contains("Users." + args[1])) {
								// hasPermission looks at the player's own nodes plus the group's,
								// so a node the group already grants is refused here even though
								// it is absent from Users.<name>.Permissions.
								if (PermissionsManager.getPermissions().get(args[1]).hasPermission(args[2])) {
									sender.sendMessage("§cThat player already has that permission");
								} else {
									plugin.reloadPermissions();
									PermissionsManager.getPermissions().get(args[1]).addPermission(args[2]);
									// The stored list is read back and extended rather than
									// rebuilt from the PermSet, so the config and the in-memory
									// set are each edited by their own call.
									@SuppressWarnings("unchecked")
									ArrayList<String> list = (ArrayList<String>) plugin.Permissions.getList("Users." + args[1] + ".Permissions", new ArrayList<String>());
									list.add(args[2]);
									plugin.Permissions.set("Users." + args[1] + ".Permissions", list);
									plugin.dataLoadPermissions(true);
									sender.sendMessage("§bAdded permission §f" + args[2] + " §bto player §f" + args[1]);
								}
							} else {
								sender.sendMessage("§cThat player isn't in the permissions list");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("PTake")) {  //take a permission from a player
					if (sender.hasPermission("Groups.Permissions.Player.Take")) {
						if (args.length >= 3) {
							if (plugin.Permissions.contains("Users." + args[1])) {
								// Only the player's own permissions can be taken; the group's stay.
								if (PermissionsManager.getPermissions().get(args[1]).getOtherPermissions().contains(args[2])) {
									plugin.reloadPermissions();
									PermissionsManager.getPermissions().get(args[1]).removePermission(args[2]);
									@SuppressWarnings("unchecked")
									ArrayList<String> list = (ArrayList<String>) plugin.Permissions.getList("Users." + args[1] + ".Permissions", new ArrayList<String>());
									// List.remove(Object) drops only the first equal entry, so a
									// node stored twice leaves one copy in the config.
									list.remove(args[2]);
									plugin.Permissions.set("Users." + args[1] + ".Permissions", list);
									plugin.dataLoadPermissions(true);
									sender.sendMessage("§bRemoved permission §f" + args[2] + " §bfrom player §f" + args[1]);
								} else {
									sender.sendMessage("§cThat player doesn't have that permission");
								}
							} else {
								sender.sendMessage("§cThat player isn't in the permissions list");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("PGroup")) {  //set a players group
					if (sender.hasPermission("Groups.Permissions.Player.Group")) {
						if (args.length >= 2) {
							if (plugin.Permissions.contains("Users." + args[1])) {
								if (args.length >= 3) {
									// Names match case-insensitively and the loop has no break, so
									// if two groups differ only in case, the last one in
									// PermissionsManager's list is chosen.
									Group group = null;
									for (Group candidate : PermissionsManager.getGroups()) {
										if (candidate.getGroupName().equalsIgnoreCase(args[2])) {
											group = candidate;
										}
									}
									if (group != null) {
										plugin.reloadPermissions();
										PermissionsManager.getPermissions().get(args[1]).setGroup(group);
										// The group's own spelling is stored, not the typed
										// args[2]; typing ADMIN for a group named Admin writes
										// Admin.
										plugin.Permissions.set("Users." + args[1] + ".Group", group.getGroupName());
										plugin.dataLoadPermissions(true);
										sender.sendMessage("§bPlayer §f" + args[1] + " §bgroup set to §f" + group.getGroupName());
									} else {
										sender.sendMessage("§cThat group does not exist");
									}
								} else if (PermissionsManager.getPermissions().get(args[1]).getGroup() == null) {
									// With no group named "default" left, a player can be in none.
									sender.sendMessage("§cThat player isn't in a group");
								} else {
									sender.sendMessage("§bPlayer §f" + args[1] + " §bis in group §f" + PermissionsManager.getPermissions().get(args[1]).getGroup().getGroupName());
								}
							} else {
								sender.sendMessage("§cThat player isn't in the permissions list");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("PList")) { // list a player's permissions, or all listed players
					// Here the argument count is checked before the permission, and the two forms
					// need different nodes: PermList for one player, List for all players.
					if (args.length >= 2) {
						if (sender.hasPermission("Groups.Permissions.Player.PermList")) {
							sender.sendMessage("§f" + args[1] + "'s §bpermissions");
							// The in-memory map is looked up by exact key, so spelling and case
							// must match the name used when the player was added.
							if (PermissionsManager.getPermissions().containsKey(args[1])) {
								// Own nodes come first, then the group's, and a node present in
								// both is printed twice.
								for (String permission : PermissionsManager.getPermissions().get(args[1]).getAllPermissions()) {
									sender.sendMessage(" §a- §f" + permission);
								}
							} else {
								sender.sendMessage("§cThat player isn't registered. Make sure it's spelled and capped correctly");
							}
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					} else {
						if (sender.hasPermission("Groups.Permissions.Player.List")) {
							String playerlist = "";
							// All names are joined on one line, so players A and B give "- A -- B
							// -"; with no Users section only this header is sent.
							sender.sendMessage("§bPlayers In Permissions List:");
							if (plugin.Permissions.contains("Users")) {
								for (String pkey: plugin.Permissions.getConfigurationSection("Users").getKeys(false)) {
									playerlist = playerlist + "- " + pkey + " -"; 
								}
								sender.sendMessage(playerlist);
							}
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					}
				} else if (args[0].equalsIgnoreCase("GAdd")){ // add a group with the name args[1]
					if (sender.hasPermission("Groups.Permissions.Group.Add")) {
						if (args.length >= 2) {
							// The duplicate check is case-insensitive and runs against the loaded
							// groups, not the config paths.
							for(Group group:PermissionsManager.getGroups()) {
								if (group.getGroupName().equalsIgnoreCase(args[1])) {
									sender.sendMessage("§cThere is already a group with that name");
									return true;
								}
							}
							plugin.reloadPermissions();
							// The Group object only supplies the name for the config paths; in
							// this branch the group is written to the config, not to
							// PermissionsManager's list.
							Group group = new Group(args[1]);
							plugin.Permissions.set("Groups." + group.getGroupName() + ".Permissions", nulls);
							plugin.Permissions.set("Groups." + group.getGroupName() + ".Prefix", "");
							plugin.saveCustomConfig(plugin.Permissions, plugin.PermissionsFile, "Permissions\\Permissions.yml");
							plugin.dataLoadPermissions(true);
							sender.sendMessage("§bAdded group §f" + group.getGroupName());
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("GRemove")){ //remove the group with name args[1]
					if (sender.hasPermission("Groups.Permissions.Group.Remove")) {
						if (args.length >= 2) {
							// The existence check uses the config path, so args[1] must match the
							// stored case, while the in-memory removal below matches
							// case-insensitively.
							if (plugin.Permissions.contains("Groups." + args[1])) {
								plugin.reloadPermissions();
								for (Group group : PermissionsManager.getGroups()) {
									if (group.getGroupName().equalsIgnoreCase(args[1])) {
										PermissionsManager.getGroups().remove(group);
										// The break is needed because removing from a list during
										// a for-each and then carrying on would throw
										// ConcurrentModificationException with ArrayList and most
										// other standard lists.
										break;
									}
								}
								// Setting the section to null deletes the group and all its keys;
								// Users entries whose Group names it are left as they are.
								plugin.Permissions.set("Groups." + args[1], null);
								plugin.saveCustomConfig(plugin.Permissions, plugin.PermissionsFile, "Permissions\\Permissions.yml");
								plugin.dataLoadPermissions(true);
								sender.sendMessage("§bRemoved group §f" + args[1]);
							} else {
								sender.sendMessage("§cThat group does not exist");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("GGive")){ // give a permission to a group
					if (sender.hasPermission("Groups.Permissions.Group.Give")) {
						if (args.length >= 3) {
							if (plugin.Permissions.contains("Groups." + args[1])) {
								// As in GTake, the reload happens before the list is read.
								plugin.reloadPermissions();
								@SuppressWarnings("unchecked")
								ArrayList<String> perms = (ArrayList<String>) plugin.Permissions.getList("Groups." + args[1] + ".Permissions" , new ArrayList<String>());
								// Only the group's config list is checked and edited here; the
								// Group objects in memory are not touched in this branch.
								if (!perms.contains(args[2])) {
									perms.add(args[2]);
									plugin.Permissions.set("Groups." + args[1] + ".Permissions", perms);
									plugin.saveCustomConfig(plugin.Permissions, plugin.PermissionsFile, "Permissions\\Permissions.yml");
									plugin.dataLoadPermissions(true);
									sender.sendMessage("§bAdded permission §f"+args[2]+" §bto group §f"+args[1]);
								} else {
									sender.sendMessage("§cThat group already has that permission");
								}
							} else {
								sender.sendMessage("§cThat group does not exist");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("GTake")){  //remove a permission from a group
					if (sender.hasPermission("Groups.Permissions.Group.Take")) {
						if (args.length >= 3) {
							if (plugin.Permissions.contains("Groups." + args[1])) {
								plugin.reloadPermissions();
								@SuppressWarnings("unchecked")
								ArrayList<String> perms = (ArrayList<String>) plugin.Permissions.getList("Groups." + args[1] + ".Permissions", new ArrayList<String>());
								if (!perms.contains(args[2])) {
									sender.sendMessage("§cThat group doesn't have that permission");
								} else {
									// As in PTake, only the first equal entry is removed from the
									// config list.
									perms.remove(args[2]);
									plugin.Permissions.set("Groups." + args[1] + ".Permissions", perms);
									plugin.dataLoadPermissions(true);
									sender.sendMessage("§bTook permission §f" + args[2] + " §bfrom group §f" + args[1]);
								}
							} else {
								sender.sendMessage("§cThat group does not exist");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				} else if (args[0].equalsIgnoreCase("GList")) {  // List all permissions of this group, or all groups.
					if (args.length >= 2) {
						if (sender.hasPermission("Groups.Permissions.Group.PermList")) {
							// Prints the first group whose name matches case-insensitively, then
							// returns; the message after the loop is reached only when none
							// matched.
							for (Group group : PermissionsManager.getGroups()) {
								if (group.getGroupName().equalsIgnoreCase(args[1])) {
									sender.sendMessage("§bGroup §f" + group.getGroupName() + " §bPermissions:");
									for (String perm : group.getPermissions()) {
										sender.sendMessage(" §a- §f" + perm);
									}
									return true;
								}
							}
							sender.sendMessage("§cThat group does not exist");
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					} else {
						// Without a group name the sender needs the List node instead of PermList,
						// and every loaded group name is printed on its own line.
						if (sender.hasPermission("Groups.Permissions.Group.List")) {
							sender.sendMessage("§bGroups:");
							for (Group group : PermissionsManager.getGroups()) {
								sender.sendMessage(" §a- §f" + group.getGroupName());
							}
							return true;
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					}
				} else if (args[0].equalsIgnoreCase("GPrefix")) { // Set the prefix of a group.
					if (sender.hasPermission("Groups.Permissions.Group.Prefix")) {
						if (args.length >= 2) {
							// Two arguments clear the prefix and three or more set it; Bukkit
							// splits arguments on spaces, so "gprefix admin [Admin] Chief" stores
							// only [Admin].
							plugin.reloadPermissions();
							if (args.length >= 3) {
								for (Group group : PermissionsManager.getGroups()) {
									if (group.getGroupName().equalsIgnoreCase(args[1])) {
										plugin.reloadPermissions();
										group.setPrefix(args[2]);
										// Both the in-memory Group and its config entry are
										// updated, keyed by the group's stored name rather than
										// the typed one.
										plugin.Permissions.set("Groups." + group.getGroupName() + ".Prefix", args[2]);
										plugin.dataLoadPermissions(true);
										sender.sendMessage("§f" + group.getGroupName() + " §bgroup prefix set to: §f" + args[2]);
										return true;
									}
								}
								sender.sendMessage("§cThat group does not exist");
							} else {
								for (Group group : PermissionsManager.getGroups()) {
									if (group.getGroupName().equalsIgnoreCase(args[1])) {
										plugin.reloadPermissions();
										group.setPrefix("");
										plugin.Permissions.set("Groups." + group.getGroupName() + ".Prefix", "");
										plugin.dataLoadPermissions(true);
										sender.sendMessage("§f" + group.getGroupName() + " §bgroup prefix now empty");
										return true;
									}
								}
								sender.sendMessage("§cThat group does not exist");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
			}
			return true;
		}
		return false;
	}

}
