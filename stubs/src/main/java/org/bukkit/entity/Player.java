// Stand-in for the Bukkit API (no registry serves it): an online player, whose permissions are
// those its attachments set true. Messages to it are printed as "[Name] text".
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final List<PermissionAttachment> attachments = new ArrayList<PermissionAttachment>();

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/**
	 * Nodes are compared ignoring case, as Bukkit does.
	 */
	public boolean hasPermission(String node) {
		for (PermissionAttachment attachment : attachments) {
			if (Boolean.TRUE.equals(attachment.getPermissions().get(node.toLowerCase()))) {
				return true;
			}
		}
		return false;
	}

	public PermissionAttachment addAttachment(Plugin plugin) {
		PermissionAttachment attachment = new PermissionAttachment();
		attachments.add(attachment);
		return attachment;
	}

	/**
	 * As in Bukkit, null or an attachment the player doesn't hold is refused.
	 */
	public void removeAttachment(PermissionAttachment attachment) {
		if (!attachments.remove(attachment)) {
			throw new IllegalArgumentException("Attachment " + attachment + " is not part of " + name);
		}
	}
}
