// Stand-in for the Bukkit API (no registry serves it): one section of a configuration.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	/**
	 * The section's direct keys (the stand-in reads no deeper keys).
	 */
	Set<String> getKeys(boolean deep);
}
