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

/**
 * 
 * Listener for all events that are related with players.
 * 
 */
public class ListenerPlayer implements Listener {

	public ListenerPlayer() { }

	/**
	 * Event : PlayerJoinEvent
	 * Creation of the player in the plugin database if doesn't exist.
	 * Update the player that joins the server.
	 * @param event
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		// Only a name with no stored user gets a new entry; the third argument follows the
		// auto-add setting.
		if (PermManager.getUser(player.getName()) == null) {
			if (PermManager.getAutoAddPlayer()) {
				PermManager.newUser(player.getName(), true, true);
			} else {
				PermManager.newUser(player.getName(), true, false);
			}
		}
		// Runs on every join, so a user created just above is updated the same way as an existing
		// one.
		PermManager.updatePlayer(player);
	}
	
	/**
	 * Event : PlayerQuitEvent
	 * Remove the attachment of the player that quit, unless a kick already did.
	 * @param event
	 */
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Player player = event.getPlayer();
		if (PermManager.getPlayerAttachments().containsKey(player.getName())) {
			PermManager.removePlayerAttachment(player);
		}
	}
	
	/**
	 * Event : PlayerKickEvent
	 * Remove the attachment of the player that is kicked.
	 * @param event
	 */
	@EventHandler
	public void onPlayerKick(PlayerKickEvent event){
		Player player = event.getPlayer();
		PermManager.removePlayerAttachment(player);
	}
	
	/**
	 * Event : AsyncPlayerChatEvent
	 * Apply the chat format, with the group prefix of the player if any.
	 * @param event
	 */
	@EventHandler
	public void onPlayerAsyncChatEvent(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		PermManager.User user = PermManager.getUser(player.getName());
		PermManager.Group group = user == null ? null : user.getGroup();
		
		String prefix = "";
		String format = ChatFormatter.getFormat();
		// The instanceof test also fails on null, so a user without a group keeps the empty prefix
		// and the placeholder is simply removed.
		if (group instanceof PermManager.Group) {
			// Color codes written with & in the stored prefix become the § codes the client
			// renders, e.g. "&cAdmin" becomes "§cAdmin".
			prefix = group.getPrefix().replaceAll("&", "§");
		}
		format = format.replace("<prefix>", prefix);
		event.setFormat(format);
	}
}
