/*
 * Stands in for the BungeeCord proxy, which no registry serves. It loads the plug-ins of a folder
 * with the API's own PluginManager, as the proxy does, and reads players' joins and chat and console
 * commands from lines of input. Only what the plug-in and the PluginManager call is answered.
 */
package proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final PrintStream out;
	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new TreeMap<String, ProxiedPlayer>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, ServerInfo> servers = new TreeMap<String, ServerInfo>();
	private final CommandSender console;
	/**
	 * Only isLogCommands is answered, fixed at false; BungeeCord reads its settings from its
	 * config file, while any other getter here throws.
	 */
	private final ProxyConfig config = fake(ProxyConfig.class, (method, args) -> {
		if (method.equals("isLogCommands")) {
			return false;
		}
		throw new UnsupportedOperationException(method);
	});
	private File pluginsFolder;

	public StandInProxy(PrintStream out) {
		this.out = out;
		if (getInstance() == null) {
			setInstance(this);
		}
		pluginManager = new PluginManager(this);
		console = fake(CommandSender.class, (method, args) -> {
			switch (method) {
			case "getName": case "toString": return "CONSOLE";
			case "hasPermission": return true;
			case "sendMessage": return print("", args[0]);
			default: throw new UnsupportedOperationException(method);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		new StandInProxy(new PrintStream(System.out, true, "UTF-8")).run(new File(args[0]), new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	public void run(File folder, BufferedReader in) throws IOException {
		pluginsFolder = folder;
		pluginManager.detectPlugins(folder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		for (String line = in.readLine(); line != null && !line.equals("end"); line = in.readLine()) {
			String[] words = line.split(" ", 3);
			if (words[0].equals("join")) {
				String[] join = line.split(" ");
				join(join[1], join[2], Integer.parseInt(join[3]), Arrays.asList(join).subList(4, join.length));
			} else if (words[0].equals("chat")) {
				chat(players.get(words[1]), words[2]);
			} else if (!pluginManager.dispatchCommand(console, line)) {
				out.println("No command takes: " + line);
			}
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	private void join(String name, String serverName, int ping, List<String> permissions) {
		ServerInfo info = servers.computeIfAbsent(serverName, key -> fake(ServerInfo.class, (method, args) -> {
			switch (method) {
			case "getName": case "toString": return serverName;
			case "getPlayers": return players.values().stream().filter(player -> player.getServer().getInfo().getName().equals(serverName)).collect(Collectors.toList());
			default: throw new UnsupportedOperationException(method);
			}
		}));
		Server connection = fake(Server.class, (method, args) -> {
			if (method.equals("getInfo")) {
				return info;
			}
			throw new UnsupportedOperationException(method);
		});
		players.put(name, fake(ProxiedPlayer.class, (method, args) -> {
			switch (method) {
			case "getName": case "toString": return name;
			case "getPing": return ping;
			case "getServer": return connection;
			// Only the permissions listed on the join line count here, whereas BungeeCord also
			// grants permissions from its configured groups.
			case "hasPermission": return permissions.contains(args[0]);
			// Messages go to the output stream, prefixed with the player's name, rather than to a
			// client connection.
			case "sendMessage": return print(name + ": ", args[0]);
			default: throw new UnsupportedOperationException(method);
			}
		}));
	}

	private void chat(ProxiedPlayer player, String message) {
		ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), message));
		if (event.isCancelled()) {
			return;
		}
		if (!event.isCommand() || !pluginManager.dispatchCommand(player, event.getMessage().substring(1))) {
			out.println(player.getName() + " -> " + player.getServer().getInfo().getName() + ": " + event.getMessage());
		}
	}

	private Object print(String prefix, Object message) {
		out.println(prefix + (message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : (String) message));
		return null;
	}

	private static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> answer.apply(method.getName(), args)));
	}

	@Override
	public Logger getLogger() {
		// A plain JDK logger is returned here, not BungeeCord's own proxy logger.
		return Logger.getLogger("StandInProxy");
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public int getOnlineCount() {
		return players.size();
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty here, whereas BungeeCord takes disabled commands from its config.
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		return config;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	/**
	 * Unlike BungeeCord, which answers these, the name, the version and every member below throw
	 * UnsupportedOperationException; this includes the scheduler, stopping and broadcasting.
	 */
	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public String getVersion() { throw new UnsupportedOperationException(); }
	@Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
	@Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }

}
