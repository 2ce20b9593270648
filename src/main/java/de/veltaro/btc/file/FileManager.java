/*
 * Loads config.yml from the plug-in's data folder and rebuilds the plug-in's command, permission
 * and alias maps from its commands section. When the file is absent, the bundled resource is
 * copied there first.
 */
package de.veltaro.btc.file;

import de.veltaro.btc.BTC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class FileManager {

	private BTC plugin;

	public FileManager(BTC plugin) {
		this.plugin = plugin;
	}

	/**
	 * Writes the default config.yml on the first start, then refills the maps of BTC from it.
	 */
	public void loadFile() {
		File file = new File(plugin.getDataFolder(), "config.yml");

		try {
			if (!file.exists()) {
				plugin.getDataFolder().mkdirs();
				try (InputStream in = plugin.getResourceAsStream("config.yml")) {
					Files.copy(in, file.toPath());
				}
			}

			Configuration commands = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file).getSection("commands");

			// The maps are cleared only after the file has parsed. A reload therefore drops
			// commands removed from the file, and a failed load keeps the old maps.
			plugin.commands.clear();
			plugin.permissions.clear();
			plugin.aliases.clear();

			for (String command : commands.getKeys()) {
				plugin.commands.put(command, commands.getStringList(command + ".messages"));
				// A command without a permission key gets the string "null", not a Java null.
				plugin.permissions.put(command, commands.getString(command + ".permission", "null"));
				for (String alias : commands.getStringList(command + ".aliases")) {
					// Each alias points to its command's name, so it shares that command's
					// messages and permission. An alias listed under two commands keeps the later
					// one.
					plugin.aliases.put(alias, command);
				}
			}
		} catch (IOException e) {
			// Only I/O failures are caught. They are printed to standard output, and loading goes
			// no further.
			System.out.println("[BungeeTextCommands] could not load the config.yml file: " + e.getMessage());
		}
	}

}
