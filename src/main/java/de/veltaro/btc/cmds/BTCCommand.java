/*
 * Handles the /btc admin command. With no arguments it shows a help list; otherwise it dispatches
 * on the first argument, ignoring case, to reload, list or version, and each branch first checks
 * its own btc.* permission.
 */
package de.veltaro.btc.cmds;

import de.veltaro.btc.BTC;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class BTCCommand extends Command {

	private BTC plugin;

	/**
	 * The name is the label the proxy registers, which is "btc" here.
	 */
	public BTCCommand(String name, BTC plugin) {
		super(name);

		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (args.length == 0) {
			if (!sender.hasPermission("btc.help")) {
				sender.sendMessage(new TextComponent("§cYou don't have permissions."));
				return;
			}

			sender.sendMessage(new TextComponent("§8§m-------------------------------------------"));
			sender.sendMessage(new TextComponent("§6Bungee Text Commands"));
			sender.sendMessage(new TextComponent("§6/btc reload §8| §7Reload the config.yml file."));
			sender.sendMessage(new TextComponent("§6/btc list §8| §7List of all BTC commands."));
			sender.sendMessage(new TextComponent("§6/btc version §8| §7Display Plugin version."));
			sender.sendMessage(new TextComponent("§8§m-------------------------------------------"));
		} else {
			if (args[0].equalsIgnoreCase("reload")) {
				if (!sender.hasPermission("btc.reload")) {
					sender.sendMessage(new TextComponent("§cYou don't have permissions."));
					return;
				}

				// Re-runs the same load used at enable, so later chat commands see whatever it
				// changes in the shared maps.
				plugin.filemanager.loadFile();
				sender.sendMessage(new TextComponent("§aYou have reloaded the config file."));
			} else {
				if (args[0].equalsIgnoreCase("list")) {
					if (!sender.hasPermission("btc.list")) {
						sender.sendMessage(new TextComponent("§cYou don't have permissions."));
						return;
					}

					// Every key gets a trailing comma, so keys rules and discord give "Commands:
					// /rules, /discord," in whatever order the HashMap yields them.
					String message = "§6Commands:§7";
					for (String command : plugin.commands.keySet()) {
						message += " §7/" + command + ",";
					}
					sender.sendMessage(new TextComponent(message));
				}
				// This is a separate if, not an else-if, so a first argument such as foo matches
				// neither branch and sends nothing back.
				if (args[0].equalsIgnoreCase("version")) {
					if (!sender.hasPermission("btc.version")) {
						sender.sendMessage(new TextComponent("§cYou don't have permissions."));
						return;
					}

					sender.sendMessage(new TextComponent("§eYou use BungeeTextCommands v" + plugin.getDescription().getVersion()));
				}
			}
		}
	}

}
