package com.gmail.Lecrayen.Groups.Listeners.Player;

import com.gmail.Lecrayen.Groups.Groups;
import com.gmail.Lecrayen.Groups.Permissions.PermSet;
import com.gmail.Lecrayen.Groups.Services.MessagingManager;
import com.gmail.Lecrayen.Groups.Services.PermissionsManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ListenerPlayer implements Listener{
	private Groups plugin;
	public ListenerPlayer(Groups plugin){
		this.plugin = plugin;
	}
	
		@EventHandler public void onPlayerJoin(PlayerJoinEvent event){
			Player player = event.getPlayer();
			plugin.loadPlayerPermissions(player);
		}
		/**
		 * Attachments are keyed by player name. The entry is detached from the player first, then
		 * dropped from the map. After a kick it is already gone, and Bukkit refuses a null one.
		 */
		@EventHandler public void onPlayerQuit(PlayerQuitEvent event){
			Player player = event.getPlayer();
			if (PermissionsManager.getPermissionAttachments().containsKey(player.getName())) {
				player.removeAttachment(PermissionsManager.getPermissionAttachments().get(player.getName()));
			}
			PermissionsManager.getPermissionAttachments().remove(player.getName());
		}
		/**
		 * Same cleanup as on quit, keyed by player name.
		 */
		@EventHandler public void onPlayerKick(PlayerKickEvent event){
			Player player = event.getPlayer();
			player.removeAttachment(PermissionsManager.getPermissionAttachments().get(player.getName()));
			PermissionsManager.getPermissionAttachments().remove(player.getName());
		}
		@EventHandler public void onPlayerAsyncChatEvent(AsyncPlayerChatEvent event){
			Player player = event.getPlayer();
			PermSet perms = plugin.getPlayerPermSet(player);
			try {
				// A missing PermSet or group throws here and lands in the catch below. The prefix is
				// put in as plain text.
				String format = MessagingManager.getMessageFormat().replace("<prefix>", perms.getGroup().getPrefix());
				event.setFormat(format);
			} catch (Exception e){
				// keep the default chat format if the prefix can't be applied
			}
		}
}
