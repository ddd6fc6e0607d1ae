// Stand-in for the Bukkit API (no registry serves it): nodes a plug-in sets on one player.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

public class PermissionAttachment {
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();

	public void setPermission(String node, boolean value) {
		permissions.put(node.toLowerCase(), value);
	}

	/**
	 * The nodes set, in lower case.
	 */
	public Map<String, Boolean> getPermissions() {
		return permissions;
	}
}
