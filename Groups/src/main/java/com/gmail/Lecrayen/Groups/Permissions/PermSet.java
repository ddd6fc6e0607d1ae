/*
 * Holds one player's directly granted permission nodes together with a group whose nodes are added
 * in whenever permissions are looked up.
 */
package com.gmail.Lecrayen.Groups.Permissions;

import java.util.ArrayList;

public class PermSet {
	private String player;
	/**
	 * Starts as a new, empty group named default rather than one taken from PermissionsManager,
	 * and stays so until setGroup replaces it.
	 */
	private Group group = new Group("default");
	private ArrayList<String> permissions = new ArrayList<String>();
	
	public PermSet(String player){
		this.player = player;
	}
	
	public String getPlayer(){
		return this.player;
	}
	
	public Group getGroup(){
		if (group != null) {
			return this.group;
		}
		return null;
	}
	
	public ArrayList<String> getOtherPermissions(){
		return this.permissions;
	}
	
	public ArrayList<String> getAllPermissions(){
		// Copies own nodes first, then the group's, keeping duplicates: own [a] and group [b, a]
		// give [a, b, a].
		ArrayList<String> allPermissions = new ArrayList<String>(this.permissions);
		if (group != null) {
			allPermissions.addAll(group.getPermissions());
		}
		return allPermissions;
	}
	
	public void setGroup(Group group){
		this.group = group;
	}
	
	public void addPermission(String permission){
		this.permissions.add(permission);
	}
	
	public Boolean hasPermission(String permission){
		if(getAllPermissions().contains(permission)){
			return true;
		}
		return false;
	}
	
	public void removePermission(String permission){
		if(this.permissions.contains(permission)){
			this.permissions.remove(permission);
		}
	}
}
