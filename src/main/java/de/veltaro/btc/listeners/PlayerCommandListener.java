/*
 * Intercepts proxy chat and answers configured text commands. When a whole message equals "/" plus
 * a command or alias key, ignoring case, the event is cancelled and that command's lines go to the
 * sender after a permission check. Each line passes through formatMessage, which turns & colour
 * codes into section codes and fills placeholders for ping, name, current server, total and
 * per-server counts, per-server player lists, and a named player's server or online status.
 */
package de.veltaro.btc.listeners;

import de.veltaro.btc.BTC;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerCommandListener implements Listener {

	private BTC plugin;

	public PlayerCommandListener(BTC plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onCommand(ChatEvent chatevent) {
		// Only a full-message match counts: "/rules now" matches no key. The loop keeps going
		// after a hit.
		for (String command : plugin.commands.keySet()) {
			if (chatevent.getMessage().equalsIgnoreCase("/" + command)) {
				chatevent.setCancelled(true);
				ProxiedPlayer pp = (ProxiedPlayer) chatevent.getSender();

				// The literal "null", in any case, marks a command as open to everyone; any other
				// value is a permission node the player must hold.
				if (plugin.permissions.get(command).equalsIgnoreCase("null")) {
					for (String message : plugin.commands.get(command)) {
						pp.sendMessage(formatMessage(message, pp));
						
					}
				} else {
					if (pp.hasPermission(plugin.permissions.get(command))) {
						for (String message : plugin.commands.get(command)) {
							pp.sendMessage(formatMessage(message, pp));
							
						}
					} else {
						pp.sendMessage(new TextComponent("§cYou don't have permissions."));
					}
				}
			}
		}

		// An alias resolves to its command name, which then indexes permissions and commands
		// exactly as a direct match would.
		for (String alias : plugin.aliases.keySet()) {
			if (chatevent.getMessage().equalsIgnoreCase("/" + alias)) {
				String command = plugin.aliases.get(alias);

				chatevent.setCancelled(true);
				ProxiedPlayer pp = (ProxiedPlayer) chatevent.getSender();

				if (plugin.permissions.get(command).equalsIgnoreCase("null")) {
					for (String message : plugin.commands.get(command)) {
						pp.sendMessage(formatMessage(message, pp));
						
					}
				} else {
					if (pp.hasPermission(plugin.permissions.get(command))) {
						for (String message : plugin.commands.get(command)) {
							pp.sendMessage(formatMessage(message, pp));
							
						}
					} else {
						pp.sendMessage(new TextComponent("§cYou don't have permissions."));
					}
				}
			}
		}
	}
	
	private String formatMessage(String message, ProxiedPlayer pp){
		// Colour codes are translated first, so values inserted afterwards are not
		// colour-translated.
		String msg = ChatColor.translateAlternateColorCodes('&', message);
		
		// With a ping of 42 this becomes "42ms".
		msg = msg.replaceAll("%ping%", pp.getPing() + "ms");
		msg = msg.replaceAll("%name%", pp.getName());
		msg = msg.replaceAll("%server%", pp.getServer().getInfo().getName());
		msg = msg.replaceAll("%totalonline%", "" +plugin.getProxy().getOnlineCount());
		
		// For a server lobby holding p1 and p2, %online=lobby% becomes 2 and %players=lobby%
		// becomes "p1, p2, " with a trailing separator.
		for (String server : plugin.getProxy().getServers().keySet()) {
			String players = "";
			
			for (ProxiedPlayer player : plugin.getProxy().getServerInfo(server).getPlayers()) {
				players = players + player.getName() + ", ";
			}
			
			msg = msg.replaceAll("%online=" + server + "%", "" + plugin.getProxy().getServerInfo(server).getPlayers().size());
			msg = msg.replaceAll("%players=" + server + "%", players);
		}
		
		if (msg.contains("%serverfrom=")){
			// Each pass reads the name after the first marker; replacing it removes every copy of
			// that exact placeholder, so the next pass finds the next one.
			while (msg.contains("%serverfrom=")){
				String[] split = msg.split("%serverfrom=");
				
				char[] chars = split[1].toCharArray();
				
				boolean end = false;
				String name = "";
				int toomany = 0;
				
				// read the player name up to the closing %
				for (char cha : chars){
					if (!end){
						if (cha != '%'){
							name = name + cha;
							
							// toomany counts characters already read, so the 21st character is
							// still appended before reading stops and the problem is logged.
							if (toomany == 20){
								System.out.println("[BungeeTextCommands] has found a Syntax error at a %serverfrom="
								+"PLAYER% placeholder, the % at the end was not found.");
								end = true;
							}
							
							toomany++;
						}else{
							end = true;
						}
					}
				}
				
				// an unterminated placeholder can never be replaced
				if (!msg.contains("%serverfrom=" + name + "%")){
					// Breaking also leaves any later %serverfrom= markers untouched; without it
					// the loop would find the same name forever.
					break;
				}
				
				// A player not found on the proxy yields -/-; p1 on lobby yields lobby.
				if (plugin.getProxy().getPlayer(name) == null){
					msg = msg.replaceAll("%serverfrom=" + name + "%", "-/-");
				}else{
					msg = msg.replaceAll("%serverfrom=" + name + "%",
							plugin.getProxy().getPlayer(name).getServer().getInfo().getName());
				}
			}
		}
		
		if (msg.contains("%status=")){
			// Same scan as %serverfrom=, but a found player becomes green Online and a missing one
			// red Offline.
			while (msg.contains("%status=")){
				String[] split = msg.split("%status=");
				
				char[] chars = split[1].toCharArray();
				
				boolean end = false;
				String name = "";
				int toomany = 0;
				
				// read the player name up to the closing %
				for (char cha : chars){
					if (!end){
						if (cha != '%'){
							name = name + cha;
							
							if (toomany == 20){
								System.out.println("[BungeeTextCommands] has found a Syntax error at a %status="
								+"PLAYER% placeholder, the % at the end was not found.");
								end = true;
							}
							
							toomany++;
						}else{
							end = true;
						}
					}
				}
				
				// an unterminated placeholder can never be replaced
				if (!msg.contains("%status=" + name + "%")){
					break;
				}
				
				if (plugin.getProxy().getPlayer(name) == null){
					msg = msg.replaceAll("%status=" + name + "%", "§cOffline");
				}else{
					msg = msg.replaceAll("%status=" + name + "%","§aOnline");
				}
			}
		}
		
		return msg;
	}
}
