/*
 * Handles the "Permissions" command. The first argument picks a subcommand that edits
 * PermManager's player and group records or lists them. Each branch checks the sender's permission
 * node and the argument count, then looks the named user or group up before changing it, and
 * replies with a colored message. After a player's record changes, update() reapplies permissions
 * to that player if they are online; group edits call no update. Every "Permissions" invocation
 * returns true, and any other command name returns false.
 */
package com.gmail.Lecrayen.Platinum;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandPermissions implements CommandExecutor{
	
	/**
	 * The owning plugin, used here only to reach sendHelp.
	 */
	private Groups plugin;    
	   
	public CommandPermissions(Groups plugin) {
	     this.plugin = plugin;
	}

	String[] nulls = {"empty", "empty"};

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Any other command name falls through to return false, which Bukkit treats as not
		// handled.
		if (cmd.getName().equalsIgnoreCase("Permissions")) {
			
			
			// With no arguments nothing is sent, but the method still returns true.
			if (args.length>=1) {
				//HELP
				if (args[0].equalsIgnoreCase("Help")) {
					if (args.length>=2) {
						// The second argument is passed as a page string, and sendHelp parses it.
						// For example, "help 2" asks for page 2 of the Permissions section.
						plugin.sendHelp(sender, "Permissions", args[1]);
					} else {
						plugin.sendHelp(sender, "Permissions", "1");
					}
				}
				//PLAYER ADD
				else if (args[0].equalsIgnoreCase("PAdd")) {
					if (sender.hasPermission("Groups.Permissions.Player.Add")) {
						if (args.length>=2) {
							// A user is only created when the lookup returns null, so an existing
							// entry is never replaced.
							if (PermManager.getUser(args[1])==null) {
								PermManager.newUser(args[1], true, true);		
								sender.sendMessage("§f"+args[1]+" §badded to the permissions list");
							} else {
								sender.sendMessage("§cThere is already a player in the list with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//PLAYER REMOVE
				else if (args[0].equalsIgnoreCase("PRemove")) {
					if (sender.hasPermission("Groups.Permissions.Player.Remove")) {
						if (args.length>=2) {
							// No lookup comes before removal, so the same confirmation is sent
							// whether or not the name was listed.
							PermManager.removeUser(args[1]);
							sender.sendMessage("§f"+args[1]+" §bremoved from the permissions list");
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//PLAYER GIVE
				else if (args[0].equalsIgnoreCase("PGive")) {
					if (sender.hasPermission("Groups.Permissions.Player.Give")) {
						if (args.length>=3) {
							if (PermManager.getUser(args[1])!=null) {
								PermManager.User user = PermManager.getUser(args[1]);
								// The contains check keeps a single copy of each permission string
								// in the user's list.
								if (!user.getPermissions().contains(args[2])) {
									user.addPermission(args[2]);
									// Called after the change so an online player gets the new
									// permission set; for offline names update does nothing.
									update(args[1]);
									sender.sendMessage("§f"+args[1]+" §bgiven permission §f"+args[2]);
								} else {
									sender.sendMessage("§cThat player already has that permission");
								}
							} else {
								sender.sendMessage("§cThere is no player in the list with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}

				//PLAYER TAKE
				else if (args[0].equalsIgnoreCase("PTake")) {
					if (sender.hasPermission("Groups.Permissions.Player.Take")) {
						if (args.length>=3) {
							if (PermManager.getUser(args[1])!=null) {
								PermManager.User user = PermManager.getUser(args[1]);
								// If the user lacks the permission, nothing changes and no message
								// is sent.
								if (user.getPermissions().contains(args[2])) {
									user.removePermission(args[2]);
									update(args[1]);
									sender.sendMessage("§bTook permission §f"+args[2]+" §bfrom §f"+args[1]);
								}
							} else {
								sender.sendMessage("§cThere is no player in the list with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//PLAYER SETGROUP
				else if (args[0].equalsIgnoreCase("PGroup")) {
					if (sender.hasPermission("Groups.Permissions.Player.Group")) {
						if (args.length>=2) {
							if (PermManager.getUser(args[1])!=null) {
								PermManager.User user = PermManager.getUser(args[1]);
								// With only a name, this reports the user's current group instead
								// of setting one.
								if (args.length >=3) {
									// An unknown group name leaves the user unchanged and sends
									// nothing.
									if (PermManager.getGroup(args[2])!=null) {
										user.setGroup(PermManager.getGroup(args[2]));
										update(args[1]);
										// The name is read back from the group object, so the
										// reply shows the group name as stored rather than as
										// typed.
										sender.sendMessage("§f"+args[1]+" §bplaced in group §f"+user.getGroup().getName());
									}
								} else {
									if (user.getGroup()!= null) {
										sender.sendMessage("§f"+args[1]+" §bis in group §f"+user.getGroup().getName());
									} else {
									sender.sendMessage("§cThat user isn't in a group");
									}
								}
							} else {
								sender.sendMessage("§cThere is no player in the list with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//PLAYER LIST - Player list if no other arguments given
				else if (args[0].equalsIgnoreCase("PList")) {
					// Two arguments list one user's permissions and one argument lists all users.
					// Each mode checks its own permission node.
					if (args.length >= 2) {
						if (sender.hasPermission("Groups.Permissions.Player.PermList")) {
							// An unknown name sends nothing and falls through to the final return
							// true.
							if (PermManager.getUser(args[1])!=null) {
								PermManager.User user = PermManager.getUser(args[1]);
								sender.sendMessage("§f"+args[1]+"'s §b perms");
								for (String perm :user.getPermissions()) {
									sender.sendMessage(" §a- §f"+perm);
								}
								return true;
							} 
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}							
					} else {
						if (sender.hasPermission("Groups.Permissions.Player.List")) {
							sender.sendMessage("§bPlayers in config:");
							// All names are joined into one line. For users A and B this gives "-
							// A -- B -". An empty list sends an empty line.
							String full = "";
							for (PermManager.User user : PermManager.getUsers()) {
								full = full + "- " + user.getName() + " -";
								
							}
							sender.sendMessage(full);
							return true;
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					}
				}
				
				
				//GROUP ADD
				else if (args[0].equalsIgnoreCase("GAdd")) {
					if (sender.hasPermission("Groups.Permissions.Group.Add")) {
						if (args.length>=2) {
							if (PermManager.getGroup(args[1])==null) {
								// The group is only created when no group of that name exists.
								PermManager.newGroup(args[1], true);		
								sender.sendMessage("§bGroup §f"+args[1]+" §bcreated");
							} else {
								sender.sendMessage("§cThere is already a group with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//GROUP REMOVE
				else if (args[0].equalsIgnoreCase("GRemove")) {
					if (sender.hasPermission("Groups.Permissions.Group.Remove")) {
						if (args.length>=2) {
							if (PermManager.getGroup(args[1]) != null) {
								// The group must exist before removal, unlike PRemove, which
								// removes without looking first.
								PermManager.removeGroup(args[1]);
								sender.sendMessage("§bGroup §f"+args[1]+" §bremoved");
							} else {
								sender.sendMessage("§cThere is no group with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//GROUP GIVE
				else if (args[0].equalsIgnoreCase("GGive")) {
					if (sender.hasPermission("Groups.Permissions.Group.Give")) {
						if (args.length>=3) {
							if (PermManager.getGroup(args[1])!=null) {
								PermManager.Group group = PermManager.getGroup(args[1]);
								if (!group.getPermissions().contains(args[2])) {
									// Group edits call no update here, so online players are not
									// refreshed by this branch.
									group.addPermission(args[2]);
									sender.sendMessage("§bAdded permission §f"+args[2]+" §b to group §f"+group.getName());
								} else {
									sender.sendMessage("§cThat group already has that permission");
								}
							} else {
								sender.sendMessage("§cThere is no group with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//GROUP TAKE
				else if (args[0].equalsIgnoreCase("GTake")) {
					if (sender.hasPermission("Groups.Permissions.Group.Take")) {
						if (args.length>=3) {
							if (PermManager.getGroup(args[1])!=null) {
								PermManager.Group group = PermManager.getGroup(args[1]);
								// Removal happens only when the group holds that exact string;
								// otherwise the sender is told it is absent.
								if (group.getPermissions().contains(args[2])) {
									group.removePermission(args[2]);
									sender.sendMessage("§bTook permission §f"+args[2]+" §b from group §f"+group.getName());
								} else {
									sender.sendMessage("§cThat group doesn't have that permission");
								}
							} else {
								sender.sendMessage("§cThere is no group with that name");
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				//GROUP LIST - GROUP LIST if no other arguments given
				else if (args[0].equalsIgnoreCase("GList")) {
					// The same two modes as PList apply: two arguments show one group's
					// permissions, and one argument lists every group name.
					if (args.length >= 2) {
						if (sender.hasPermission("Groups.Permissions.Group.PermList")) {
							if (PermManager.getGroup(args[1])!=null) {
								PermManager.Group group = PermManager.getGroup(args[1]);
								sender.sendMessage("§f"+group.getName()+" §bgroup's permissions:");
								for (String perm :group.getPermissions()) {
									sender.sendMessage(" §a- §f"+perm);
								}
								return true;
							} else  {
								sender.sendMessage("§cThere is no group with that name");
							}	
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					} else {
						if (sender.hasPermission("Groups.Permissions.Group.List")) {
							sender.sendMessage("§bGroup List:");
							String full = "";
							// Names use the same "- name -" joining as the player list.
							for (PermManager.Group group : PermManager.getGroups()) {
								full = full + "- " + group.getName() + " -";
								
							}
							sender.sendMessage(full);
							return true;
						} else {
							sender.sendMessage("§cYou don't have permission to use that command");
						}
					}
				}
				
				//GROUP PREFIX
				else if (args[0].equalsIgnoreCase("GPrefix")) {
					if (sender.hasPermission("Groups.Permissions.Group.Prefix")) {
						if (args.length >= 2) {
							// An unknown group name sends no message.
							if (PermManager.getGroup(args[1]) != null) {
								PermManager.Group group = PermManager.getGroup(args[1]);
								if (args.length >= 3) {
									// Ampersand codes become section-sign color codes, so
									// "&cAdmin" is stored as "§cAdmin". Only args[2] is used, so a
									// prefix is a single word and any later arguments are ignored.
									group.setPrefix(args[2].replaceAll("&","§"));
									sender.sendMessage("§f"+group.getName()+" §bgroup's prefix set to §f"+group.getPrefix());
								} else {
									// Leaving out the prefix clears it to an empty string.
									group.setPrefix("");
									sender.sendMessage("§f"+group.getName()+" §bgroup no longer has a prefix");
								}
							}
						} else {
							sender.sendMessage("§cIncorrect amount of arguments");
						}
					} else {
						sender.sendMessage("§cYou don't have permission to use that command");
					}
				}
				
				
				else {
					// Reached for any first argument that matches no subcommand.
					sender.sendMessage("§cInvalid argument");
				}
			}
			return true;
		}
		return false;
	}
	
	private void update(String name) {
		// getPlayer looks up an online player by name. instanceof is false for null, so offline
		// names are skipped before updatePlayer is called.
		if (Bukkit.getPlayer(name) instanceof Player) {
			Player player = Bukkit.getPlayer(name);
			PermManager.updatePlayer(player);
		}
	}

}
