// Stand-in for the Bukkit API (no registry serves it): values in nested sections addressed by
// dot-separated paths, read through to a defaults configuration where the config has none.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration {
	Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;
	private final Options options = new Options();

	public static class Options {
		private boolean copyDefaults;

		/**
		 * On, the defaults count as the config's own values in getKeys and in what save writes.
		 */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new YamlConfiguration();
		}
		defaults.set(path, value);
	}

	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	private Object get(String path) {
		Object value = find(root, path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * The stored list itself, so that a caller may change it and set it back.
	 */
	public List<?> getList(String path, List<?> def) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : def;
	}

	public List<String> getStringList(String path) {
		List<String> strings = new ArrayList<String>();
		for (Object value : getList(path, new ArrayList<Object>())) {
			if (value != null) {
				strings.add(value.toString());
			}
		}
		return strings;
	}

	/**
	 * Creates the sections on the way; an array is stored as an ArrayList, and null removes the
	 * path.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value instanceof Object[] ? new ArrayList<Object>(Arrays.asList((Object[]) value)) : value);
		}
	}

	/**
	 * The section at the path, the config's own or else its defaults'; null when neither has one.
	 */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		if (!(find(root, path) instanceof Map)) {
			return defaults == null ? null : defaults.getConfigurationSection(path);
		}
		return deep -> new LinkedHashSet<String>(((Map<String, ?>) find(values(), path)).keySet());
	}

	/**
	 * The config's values, merged with its defaults' while copyDefaults is on.
	 */
	Map<String, Object> values() {
		return options.copyDefaults && defaults != null ? merge(root, defaults.values()) : root;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> own, Map<String, Object> defaults) {
		Map<String, Object> merged = new LinkedHashMap<String, Object>(defaults);
		for (Map.Entry<String, Object> entry : own.entrySet()) {
			Object def = defaults.get(entry.getKey());
			merged.put(entry.getKey(), entry.getValue() instanceof Map && def instanceof Map
					? merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) def) : entry.getValue());
		}
		return merged;
	}

	public abstract String saveToString();

	/**
	 * Writes the config, creating the folders on the way.
	 */
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
