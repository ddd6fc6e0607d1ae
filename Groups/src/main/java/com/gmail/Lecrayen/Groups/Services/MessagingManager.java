/*
 * Holds one static, process-wide chat format string that any caller can read or replace.
 */
package com.gmail.Lecrayen.Groups.Services;

public abstract class MessagingManager {
	private static String msgFormat = "<<player>> <message>";
	
	public static void setMessageFormat(String s){
		msgFormat = s;
	}
	
	public static String getMessageFormat(){
		return msgFormat;
	}
}
