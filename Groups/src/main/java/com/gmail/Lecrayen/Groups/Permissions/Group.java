/*
 * Holds a group's name, its chat prefix (empty until set) and its permission nodes; getPermissions
 * hands out the live list, so callers that change it change the group.
 */
package com.gmail.Lecrayen.Groups.Permissions;

import java.util.ArrayList;

public class Group {
	private String groupName;
	private String prefix = "";
	private ArrayList<String> permissions = new ArrayList<String>();
	
	public Group(String name){
		this.groupName = name;
	}
	
	public String getGroupName(){
		return this.groupName;
	}
	
	public String getPrefix(){
		return this.prefix;
	}
	
	public ArrayList<String> getPermissions(){
		return this.permissions;
	}
	
	public void setPrefix(String string){
		this.prefix = string;
	}
	
	public void addPermission(String permission){
		this.permissions.add(permission);
	}
}
