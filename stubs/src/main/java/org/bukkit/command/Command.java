// Stand-in for the Bukkit API (no registry serves it): a command named in plugin.yml.
package org.bukkit.command;

public abstract class Command {
	private final String name;
	private final String usage;

	protected Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	/**
	 * The usage text, with "<command>" standing for the label that was typed.
	 */
	public String getUsage() {
		return usage;
	}
}
