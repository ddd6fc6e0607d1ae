// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.command;

public interface CommandExecutor {
	/**
	 * False makes the server show the command's usage.
	 */
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
