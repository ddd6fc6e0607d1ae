// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	/**
	 * The listener's public methods marked @EventHandler with one parameter are called for the
	 * events of that parameter's type.
	 */
	void registerEvents(Listener listener, Plugin plugin);
}
