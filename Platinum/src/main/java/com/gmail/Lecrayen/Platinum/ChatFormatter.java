package com.gmail.Lecrayen.Platinum;

public abstract class ChatFormatter {
	/**
	 * One format shared program-wide; "<prefix>" is left for the chat listener to fill.
	 */
	private static String format = "<%1$s> %2$s";
	
	/**
	 * Turns the placeholders into positional format arguments, so "<player>: <message>" becomes
	 * "%1$s: %2$s".
	 */
	public static void setFormat(String s){
		format = s.replace("<player>", "%1$s").replace("<message>", "%2$s");
	}
	
	public static String getFormat(){
		return format;
	}
}
