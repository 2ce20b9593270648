/*
 * Integration tests that copy the built plug-in jar into a temporary folder, load it in
 * StandInProxy and feed it scripted input lines. Each test compares everything printed. A line is
 * either "join name server ping permissions…", "chat name message", or a console command. An
 * optional config is written into the plug-in's folder beforehand, so the bundled default is
 * copied only when none is given.
 */
package de.veltaro.btc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import proxy.StandInProxy;

class BTCIT {

	/**
	 * The rules command has no permission key, while vip needs btc.vip and has the alias v.
	 */
	private static final String VIP = "commands:\n  rules:\n    messages:\n    - '&aBe nice'\n  vip:\n    permission: btc.vip\n    aliases:\n    - v\n    messages:\n    - Welcome\n";
	/**
	 * Only Vic is given btc.vip.
	 */
	private static final String PLAYERS = "join Bob lobby 5\njoin Vic lobby 5 btc.vip\n";

	@TempDir
	Path folder;

	private String run(String config, BufferedReader in) throws IOException {
		// The jar must already be built into target, because the proxy finds plug-ins by scanning
		// this folder.
		Files.copy(Paths.get("target/btc-1.0.jar"), folder.resolve("btc-1.0.jar"));
		if (config != null) {
			Files.createDirectories(folder.resolve("BungeeTextCommands"));
			Files.write(folder.resolve("BungeeTextCommands/config.yml"), config.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StandInProxy(new PrintStream(out, true, "UTF-8")).run(folder.toFile(), in);
		return out.toString("UTF-8");
	}

	private String run(String config, String input) throws IOException {
		return run(config, new BufferedReader(new StringReader(input)));
	}

	@Test
	void firstStartWritesTheDefaultConfigAndAnswers() throws IOException {
		// With the default config, /rules prints three lines, filled with Bob's name, his server,
		// the counts of one player and his ping of 42.
		assertEquals("Bob: §6Rules for Bob on lobby:\nBob: §71. Be friendly. 2. No spam.\nBob: §7Online: §e1§7, lobby: §e1 §7(Bob, ), your ping: 42ms\n",
				run(null, "join Bob lobby 42\nchat Bob /rules"));
		assertTrue(Files.exists(folder.resolve("BungeeTextCommands/config.yml")));
	}

	@Test
	void helpForTheConsoleButNotForAPlayer() throws IOException {
		// The console holds every permission, so the bare btc command prints the help. Bob holds
		// none and is refused.
		String out = run(null, "join Bob lobby 5\nbtc\nchat Bob /btc");
		assertTrue(out.startsWith("§8§m----"));
		assertTrue(out.contains("§6/btc version §8| §7Display Plugin version.\n"));
		assertTrue(out.endsWith("-\nBob: §cYou don't have permissions.\n"));
	}

	@Test
	void reloadReadsTheEditedConfig() throws IOException {
		Path config = folder.resolve("BungeeTextCommands/config.yml");
		// The file is rewritten when the reader hands out the btc reload line. That comes after
		// the first /rules has been answered from the old file and before the reload reads it.
		BufferedReader in = new BufferedReader(new StringReader("join Bob lobby 5\nchat Bob /rules\nbtc reload\nchat Bob /news\nchat Bob /rules")) {
			@Override
			public String readLine() throws IOException {
				String line = super.readLine();
				if ("btc reload".equals(line)) {
					Files.write(config, "commands:\n  news:\n    messages:\n    - New\n".getBytes(StandardCharsets.UTF_8));
				}
				return line;
			}
		};
		// After the reload, /rules is no longer a command, so the proxy echoes it as ordinary chat
		// to lobby.
		assertEquals("Bob: Old\n§aYou have reloaded the config file.\nBob: New\nBob -> lobby: /rules\n",
				run("commands:\n  rules:\n    messages:\n    - Old\n", in));
	}

	@Test
	void listNamesEveryCommand() throws IOException {
		String out = run(VIP, "btc list");
		assertTrue(out.startsWith("§6Commands:§7 "));
		assertTrue(out.contains(" §7/rules,") && out.contains(" §7/vip,"));
	}

	@Test
	void versionComesFromPluginYml() throws IOException {
		assertEquals("§eYou use BungeeTextCommands v1.0\n", run(null, "btc version"));
	}

	@Test
	void textCommandAnswersInChat() throws IOException {
		// /RULES matches regardless of case. /rules with an argument is not answered and passes on
		// as chat. Bob is refused /vip, while Vic gets its message.
		assertEquals("Bob: §aBe nice\nBob -> lobby: /rules 2\nBob: §cYou don't have permissions.\nVic: Welcome\n",
				run(VIP, PLAYERS + "chat Bob /RULES\nchat Bob /rules 2\nchat Bob /vip\nchat Vic /vip"));
	}

	@Test
	void aliasAnswersUnderItsCommandsPermission() throws IOException {
		assertEquals("Bob: §cYou don't have permissions.\nVic: Welcome\n", run(VIP, PLAYERS + "chat Bob /v\nchat Vic /V"));
	}

	@Test
	void placeholdersAreFilled() throws IOException {
		// %serverfrom=Cy% gives the server player Cy is on, and -/- for an unknown name. %status%
		// shows Online for a joined player and Offline otherwise. The unclosed %serverfrom=Cy at
		// the end stays as written.
		String line = "'%ping% %name% %server% %totalonline% %online=lobby% %players=lobby%| %serverfrom=Cy% %serverfrom=Zed% %status=Cy% %status=Zed% %serverfrom=Cy'";
		assertEquals("Ann: 9ms Ann lobby 2 1 Ann, | hub -/- §aOnline §cOffline %serverfrom=Cy\n",
				run("commands:\n  p:\n    messages:\n    - " + line + "\n", "join Ann lobby 9\njoin Cy hub 1\nchat Ann /p"));
	}

	@Test
	void subcommandsNeedTheirOwnPermission() throws IOException {
		String refused = "Bob: §cYou don't have permissions.\n";
		// Four player lines and one console line yield just three refusals. One of Bob's lines and
		// the console's unknown subcommand print nothing.
		assertEquals(refused + refused + refused, run(null, "join Bob lobby 5\nchat Bob /btc reload\nchat Bob /btc list\nchat Bob /btc version\nchat Bob /btc bogus\nbtc bogus"));
	}

}
