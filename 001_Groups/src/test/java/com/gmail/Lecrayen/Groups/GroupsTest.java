package com.gmail.Lecrayen.Groups;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

/**
 * Runs Groups as the console server starts it, from target/classes, in a fresh folder.
 */
class GroupsTest {
	@TempDir
	File folder;

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ConsoleServer server;
	private JavaPlugin plugin;

	private File permissionsFile() {
		return new File(folder, "plugins/Groups/Permissions\\Permissions.yml");
	}

	/**
	 * Starts the plug-in on a new server in the folder, as after a restart, and types the lines.
	 */
	private String start(String... lines) throws Exception {
		server = new ConsoleServer(folder, new PrintStream(printed, true, UTF_8));
		plugin = server.enable(new File("target/classes"));
		printed.reset();
		return type(lines);
	}

	/**
	 * Types the lines and returns what was printed since the last call, which holds no error.
	 */
	private String type(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		String out = printed.toString(UTF_8);
		printed.reset();
		assertFalse(out.contains("Exception"), out);
		return out;
	}

	private Object call(String name, Object... args) throws Exception {
		for (Method method : plugin.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return method.invoke(plugin, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void startWritesTheFilesAndStopSavesThemAndTakesTheAttachmentsOff() throws Exception {
		assertTrue(start("permissions glist").contains(" §a- §fdefault"));
		assertTrue(new File(folder, "plugins/Groups/Settings.yml").isFile());
		type("permissions padd Alice", "permissions pgive Alice x.node", "join Alice");
		Player alice = Bukkit.getPlayer("Alice");
		assertTrue(alice.hasPermission("x.node"));
		Files.delete(permissionsFile().toPath());
		server.disable();
		assertFalse(alice.hasPermission("x.node"));
		assertTrue(Files.readString(permissionsFile().toPath()).contains("x.node"));
	}

	@Test
	void joiningPlayerGetsOwnAndGroupPermissionsOrTheDefaultGroups() throws Exception {
		start("permissions gadd admin", "permissions ggive admin a.node", "permissions ggive default d.node",
				"permissions padd Bob", "permissions pgive Bob b.node", "permissions pgroup Bob admin");
		server.disable();
		start("join Bob", "join Carl");
		assertEquals("true\ntrue\nfalse\ntrue\n", type("has Bob a.node", "has Bob b.node", "has Bob d.node", "has Carl d.node"));
	}

	@Test
	void quitOrKickTakesTheAttachmentOff() throws Exception {
		start("permissions ggive default d.node", "join Alice", "join Bob");
		Player alice = Bukkit.getPlayer("Alice");
		Player bob = Bukkit.getPlayer("Bob");
		type("quit Alice", "kick Bob");
		assertFalse(alice.hasPermission("d.node"));
		assertFalse(bob.hasPermission("d.node"));
	}

	@Test
	void chatShowsTheSettingsFormatWithTheGroupPrefix() throws Exception {
		Files.createDirectories(new File(folder, "plugins/Groups").toPath());
		Files.writeString(new File(folder, "plugins/Groups/Settings.yml").toPath(), "Chat:\n  format: '<prefix> <player> says <message>'\n");
		start("permissions gadd admin", "permissions padd Alice", "permissions pgroup Alice admin", "join Alice");
		assertTrue(type("permissions gprefix admin [A]", "chat Alice hello there").endsWith("[A] Alice says hello there\n"));
		assertTrue(type("permissions gprefix admin", "chat Alice hello").endsWith("§fadmin §bgroup prefix now empty\n Alice says hello\n"));
		assertEquals("§cThat group does not exist\n", type("permissions gprefix nope [N]"));
	}

	@Test
	void helpShowsNineLinesAPageOfWhatTheSenderMayUse() throws Exception {
		String first = start("permissions help");
		assertTrue(first.startsWith("§bPermissions help: Page 1/2\n"), first);
		assertEquals(10, count(first, "\n"));
		String second = type("permissions help 2");
		assertTrue(second.startsWith("§bPermissions help: Page 2/2\n"), second);
		assertEquals(6, count(second, "\n"));
		assertEquals("§cInvalid page number\n" + first, type("permissions help x"));
		assertEquals("§cPage number out of range\n", type("permissions help 9"));
		type("permissions padd Alice", "permissions pgive Alice Groups.Permissions.Group.Add", "join Alice");
		assertEquals("[Alice] §bPermissions help: Page 1/1\n[Alice] /Permissions GAdd <group> - add a group\n",
				type("as Alice permissions help"));
	}

	@Test
	void playersAreAddedListedAndRemoved() throws Exception {
		String list = start("permissions padd Bob", "permissions padd Alice", "permissions plist");
		assertTrue(list.contains("- Bob -") && list.contains("- Alice -"), list);
		assertEquals("§cThat player is already in the permissions list\n", type("permissions padd Bob"));
		assertTrue(type("permissions premove Bob", "permissions plist").endsWith("\n- Alice -\n"));
		assertEquals("§cThat player isn't in the permissions list\n", type("permissions premove Bob"));
		server.disable();
		assertEquals("§bPlayers In Permissions List:\n- Alice -\n", start("permissions plist"));
	}

	@Test
	void anOfflinePlayerIsGivenAndTakenPermissions() throws Exception {
		String list = start("permissions padd Alice", "permissions padd Bob", "permissions pgive Bob other.node", "permissions plist Bob");
		assertTrue(list.endsWith("§fBob's §bpermissions\n §a- §fempty\n §a- §fempty\n §a- §fother.node\n"), list);
		assertEquals("§cThat player already has that permission\n", type("permissions pgive Bob other.node"));
		assertFalse(type("permissions ptake Bob other.node", "permissions plist Bob").contains("other.node\n"));
		assertEquals("§cThat player doesn't have that permission\n", type("permissions ptake Bob other.node"));
		assertEquals("§cThat player isn't in the permissions list\n", type("permissions pgive Carl x"));
		assertTrue(type("permissions plist Carl").endsWith("§cThat player isn't registered. Make sure it's spelled and capped correctly\n"));
	}

	@Test
	void aPlayersGroupIsSetAndShownAndReachesThePlayer() throws Exception {
		start("permissions gadd admin", "permissions ggive admin some.node", "join Alice", "permissions padd Alice");
		assertEquals("§bPlayer §fAlice §bis in group §fdefault\n", type("permissions pgroup Alice"));
		assertEquals("§cThat group does not exist\n", type("permissions pgroup Alice nope"));
		type("permissions pgroup Alice ADMIN");
		assertEquals("§bPlayer §fAlice §bis in group §fadmin\ntrue\n", type("permissions pgroup Alice", "has Alice some.node"));
		server.disable();
		assertEquals("true\n", start("join Alice", "has Alice some.node"));
	}

	@Test
	void groupsAreAddedListedOnceAndRemovedFromTheirMembers() throws Exception {
		start("permissions gadd admin", "permissions ggive admin some.node", "join Alice", "permissions padd Alice",
				"permissions pgroup Alice admin");
		assertEquals("§cThere is already a group with that name\n", type("permissions gadd ADMIN"));
		assertEquals("§bGroups:\n §a- §fdefault\n §a- §fadmin\n", type("permissions glist"));
		assertEquals("§bRemoved group §fadmin\n§bGroups:\n §a- §fdefault\nfalse\n",
				type("permissions gremove admin", "permissions glist", "has Alice some.node"));
		assertEquals("§cThat group does not exist\n", type("permissions gremove admin"));
		server.disable();
		assertEquals("§bGroups:\n §a- §fdefault\n", start("permissions glist"));
	}

	@Test
	void aGroupIsGivenAndTakenPermissions() throws Exception {
		start("permissions ggive default n.node", "permissions padd Alice", "join Alice");
		assertEquals("§cThat group already has that permission\n", type("permissions ggive default n.node"));
		assertEquals("§bGroup §fdefault §bPermissions:\n §a- §fn.node\ntrue\n", type("permissions glist default", "has Alice n.node"));
		assertEquals("§bTook permission §fn.node §bfrom group §fdefault\n§bGroup §fdefault §bPermissions:\nfalse\n",
				type("permissions gtake default n.node", "permissions glist default", "has Alice n.node"));
		assertEquals("§cThat group doesn't have that permission\n", type("permissions gtake default n.node"));
		assertEquals("§cThat group does not exist\n§cThat group does not exist\n", type("permissions ggive nope x", "permissions glist nope"));
	}

	@Test
	void everySubcommandRefusesWithoutItsNodeOrArguments() throws Exception {
		start("join Alice");
		for (String command : new String[] { "padd", "premove", "pgive Bob", "ptake Bob", "pgroup", "gadd", "gremove", "ggive admin", "gtake admin", "gprefix" }) {
			assertEquals("§cIncorrect amount of arguments\n", type("permissions " + command), command);
			assertEquals("[Alice] §cYou don't have permission to use that command\n", type("as Alice permissions " + command + " x"), command);
		}
		assertEquals("[Alice] §cYou don't have permission to use that command\n", type("as Alice permissions plist"));
		assertEquals("[Alice] §cYou don't have permission to use that command\n", type("as Alice permissions glist default"));
	}

	@Test
	void publicCallsForOtherCode() throws Exception {
		start("permissions ggive default d.node", "permissions padd Alice", "join Alice");
		assertEquals(true, call("isNumeric", "-5"));
		assertEquals(false, call("isNumeric", "2147483648"));
		Player dan = new Player("Dan", new PrintStream(printed, true, UTF_8));
		call("loadPlayerPermissions", dan);
		assertTrue(dan.hasPermission("d.node"));
		assertNotNull(call("getPlayerPermSet", Bukkit.getPlayer("Alice")));
		assertNull(call("getPlayerPermSet", new Player("Eve", null)));
		call("sendAbstractHelp", Bukkit.getPlayer("Alice"), "Permissions", "1");
		assertEquals("[Alice] §bPermissions help: Page 1/1\n", type());
	}
}
