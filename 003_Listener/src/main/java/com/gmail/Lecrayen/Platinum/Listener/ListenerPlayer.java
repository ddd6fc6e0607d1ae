package com.gmail.Lecrayen.Platinum.Listener;

import com.gmail.Lecrayen.Platinum.ChatFormatter;
import com.gmail.Lecrayen.Platinum.PermManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ListenerPlayer implements Listener {

	public ListenerPlayer() { }

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// Si le joueur n'est pas dans la liste
		if (PermManager.getUser(player.getName()) == null) {
			// Ajout du joueur selon l'option d'ajout automatique
			if (PermManager.getAutoAddPlayer()) {
				// Third argument follows the auto-add option; the second is true either way.
				PermManager.newUser(player.getName(), true, true);
			} else {
				PermManager.newUser(player.getName(), true, false);
			}
		}
		// Runs for returning users too, so attachments removed on quit or kick are rebuilt on
		// every join.
		PermManager.updatePlayer(player);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Enlever les PermAttachment
		// Nous avons besoin du joueur
		Player player = event.getPlayer();
		PermManager.removePlayerAttachment(player);
	}

	/**
	 * Bukkit also fires a quit event after a kick, so removal can run twice for one player.
	 */
	@EventHandler
	public void onPlayerKick(PlayerKickEvent event) {
		// Enlever les PermAttachment
		// Nous avons besoin du joueur
		Player player = event.getPlayer();
		PermManager.removePlayerAttachment(player);
	}
	
	@EventHandler
	public void onPlayerAsyncChatEvent(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		PermManager.User user = PermManager.getUser(player.getName());
		PermManager.Group group = user.getGroup();
		// Only <prefix> is replaced; other text in the configured format is kept as is.
		event.setFormat(ChatFormatter.getFormat().replace("<prefix>", group.getPrefix()));
	}
}
