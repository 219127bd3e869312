/*
 * Serves plugin.yml fields from parsed YAML without Bukkit's required-field checks.
 */
package org.bukkit.plugin;

import org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;

/** Stand-in for Bukkit's plug-in description: what a plug-in's plugin.yml says. */
public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	public PluginDescriptionFile(YamlConfiguration yaml) {
		this.yaml = yaml;
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public ConfigurationSection getCommands() {
		return yaml.getConfigurationSection("commands");
	}
}
