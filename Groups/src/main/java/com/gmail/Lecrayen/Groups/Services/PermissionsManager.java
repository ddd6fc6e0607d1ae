/*
 * Keeps three static registries shared by every caller: a group list, per-player permission sets
 * keyed by player name, and per-player permission attachments. The getters return the live
 * collections, so callers change this state directly.
 */
package com.gmail.Lecrayen.Groups.Services;

import com.gmail.Lecrayen.Groups.Permissions.Group;
import com.gmail.Lecrayen.Groups.Permissions.PermSet;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.permissions.PermissionAttachment;

public abstract class PermissionsManager {
	private static ArrayList<Group> groups = new ArrayList<Group>();
	private static HashMap<String, PermSet> permissions = new HashMap<String, PermSet>();
	private static HashMap<String, PermissionAttachment> perm_attachments = new HashMap<String, PermissionAttachment>();
	
	public static ArrayList<Group> getGroups(){
		return groups;
	}
	
	public static HashMap<String, PermSet> getPermissions(){
		return permissions;
	}
	
	public static HashMap<String, PermissionAttachment> getPermissionAttachments(){
		return perm_attachments;
	}
	
	// Returns null if the player already has a permission set; the new set is stored here
	public static PermSet addPlayer(String player){
		// A second add for the same name keeps the existing set untouched.
		if (permissions.containsKey(player)) return null;
		PermSet ps = new PermSet(player);
		permissions.put(player, ps);
		return ps;
	}
	
	public static void removePlayer(String player){
		if (permissions.containsKey(player)){
			// Affects only the permission map; the attachment map is left as is.
			permissions.remove(player);
		}
	}
}
