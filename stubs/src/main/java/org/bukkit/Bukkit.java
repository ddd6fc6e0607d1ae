// Stand-in for the Bukkit API (no registry serves it): the static gate to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server running) {
		server = running;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	/**
	 * The online player of that name, ignoring case; null when none is online.
	 */
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
