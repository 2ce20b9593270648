/*
 * Proxy plugin entry point that owns the command, alias and permission maps shared with the rest
 * of the plugin. On enable it prints a banner, runs the file manager's load, then registers the
 * chat listener and the /btc command, passing both this instance so they read the same public
 * maps.
 */
package de.veltaro.btc;

import de.veltaro.btc.cmds.BTCCommand;
import de.veltaro.btc.file.FileManager;
import de.veltaro.btc.listeners.PlayerCommandListener;

import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;

public class BTC extends Plugin {

	/**
	 * Keyed by command name without the leading slash; each value is the list of lines sent to a
	 * player who types that command.
	 */
	public HashMap<String, List<String>> commands = new HashMap<String, List<String>>();
	/**
	 * Maps an alias name to a command name; that value is then used as a key into commands and
	 * permissions.
	 */
	public HashMap<String, String> aliases = new HashMap<String, String>();
	public HashMap<String, String> permissions = new HashMap<String, String>();

	public FileManager filemanager = new FileManager(this);

	@Override
	public void onEnable() {
		System.out.println("===============================================================");
		System.out.println("[BungeeTextCommands] was enabled.");
		System.out.println("[BungeeTextCommands] Developer: Examplemaker");
		System.out.println("[BungeeTextCommands] Version: " + getDescription().getVersion());
		System.out.println("===============================================================");

		// Called before the listener and command are registered, so loading happens before any
		// chat event can reach them.
		filemanager.loadFile();

		getProxy().getPluginManager().registerListener(this, new PlayerCommandListener(this));
		
		getProxy().getPluginManager().registerCommand(this, new BTCCommand("btc", this));

	}

	@Override
	public void onDisable() {
		System.out.println("===============================================================");
		System.out.println("[BungeeTextCommands] was disabled.");
		System.out.println("[BungeeTextCommands] Developer: Examplemaker");
		System.out.println("[BungeeTextCommands] Version: " + getDescription().getVersion());
		System.out.println("===============================================================");

	}

}
