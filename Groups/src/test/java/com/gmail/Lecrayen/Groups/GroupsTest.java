/*
 * Drives the Groups plugin through console-style command lines and checks the replies, players'
 * permissions and the files left on disk. Each test gets its own temporary folder and a new
 * PluginRun. Its start method enables the plugin, runs the given lines and returns their output,
 * type runs more lines, stop disables the plugin, and call invokes a public plugin method by name.
 * Several tests stop and start again to show that state comes back from Permissions.yml.
 */
package com.gmail.Lecrayen.Groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PluginRun;

/**
 * Runs Groups as the console server starts it, in a fresh folder.
 */
class GroupsTest {
	/**
	 * JUnit gives each test a new folder, so files written by one test are not seen by the next.
	 */
	@TempDir
	File folder;

	private PluginRun run;

	@BeforeEach
	void setUp() {
		// Built per test on that folder, so every test starts with nothing on disk.
		run = new PluginRun(folder);
	}

	private File permissionsFile() {
		// Same place reloadPermissions uses: the data folder plugins/Groups plus
		// Permissions/Permissions.yml.
		return new File(folder, "plugins/Groups/Permissions/Permissions.yml");
	}

	@Test
	void startWritesTheFilesAndStopSavesThemAndTakesTheAttachmentsOff() throws Exception {
		// On an empty folder the default group is still listed, so the load in onEnable must see
		// it with no file written beforehand.
		assertTrue(run.start("permissions glist").contains(" §a- §fdefault"));
		assertTrue(new File(folder, "plugins/Groups/Settings.yml").isFile());
		run.type("permissions padd Alice", "permissions pgive Alice x.node", "join Alice");
		Player alice = Bukkit.getPlayer("Alice");
		assertTrue(alice.hasPermission("x.node"));
		// With the file deleted, x.node can only reappear if onDisable writes the in-memory config
		// back.
		Files.delete(permissionsFile().toPath());
		run.stop();
		// onDisable takes the attachment off online players, so the node is gone.
		assertFalse(alice.hasPermission("x.node"));
		assertTrue(Files.readString(permissionsFile().toPath()).contains("x.node"));
	}

	@Test
	void joiningPlayerGetsOwnAndGroupPermissionsOrTheDefaultGroups() throws Exception {
		run.start("permissions gadd admin", "permissions ggive admin a.node", "permissions ggive default d.node",
				"permissions padd Bob", "permissions pgive Bob b.node", "permissions pgroup Bob admin");
		run.stop();
		// The restart makes the join read Bob's entry back from disk, while Carl, who has no
		// entry, falls back to the default group.
		run.start("join Bob", "join Carl");
		// Bob is in admin, so default's d.node does not reach him, but Carl, with no entry, gets
		// it.
		assertEquals("true\ntrue\nfalse\ntrue\n", run.type("has Bob a.node", "has Bob b.node", "has Bob d.node", "has Carl d.node"));
	}

	@Test
	void anUnlistedPlayerGetsTheDefaultGroupAsItIsNow() throws Exception {
		// Gil is not listed, so each join builds his set afresh from the default group as it is
		// then. Ann is dropped by premove and then follows later default changes.
		run.start("join Gil", "permissions ggive default base.x", "quit Gil", "permissions ggive default base.y", "join Gil",
				"permissions padd Ann", "join Ann", "permissions premove Ann", "permissions ggive default base.z");
		assertEquals("true\ntrue\ntrue\n", run.type("has Gil base.x", "has Gil base.y", "has Ann base.z"));
	}

	@Test
	void quitOrKickTakesTheAttachmentOff() throws Exception {
		run.start("permissions ggive default d.node", "join Alice", "join Bob");
		// Both players hold d.node only through the default group.
		run.checkQuitAndKickTakeOff("d.node");
	}

	@Test
	void chatShowsTheSettingsFormatWithTheGroupPrefix() throws Exception {
		Files.createDirectories(new File(folder, "plugins/Groups").toPath());
		// This file's Chat.format replaces the bundled one. The placeholders <player> and
		// <message> become %1$s and %2$s, and the chat listener fills in <prefix>.
		Files.writeString(new File(folder, "plugins/Groups/Settings.yml").toPath(), "Chat:\n  format: '<prefix> <player> says <message>'\n");
		run.start("permissions gadd admin", "permissions padd Alice", "permissions pgroup Alice admin", "join Alice");
		assertTrue(run.type("permissions gprefix admin [A]", "chat Alice hello there").endsWith("[A] Alice says hello there\n"));
		// An empty prefix keeps the space after it, so the chat line starts " Alice says hello".
		assertTrue(run.type("permissions gprefix admin", "chat Alice hello").endsWith("§fadmin §bgroup prefix now empty\n Alice says hello\n"));
		assertEquals("§cThat group does not exist\n", run.type("permissions gprefix nope [N]"));
	}

	@Test
	void helpShowsNineLinesAPageOfWhatTheSenderMayUse() throws Exception {
		// This node matches the help key Permissions&Group&Add, because sendHelp turns each '&'
		// into '.'.
		run.start("permissions padd Alice", "permissions pgive Alice Groups.Permissions.Group.Add", "join Alice");
		run.checkHelp();
	}

	@Test
	void playersAreAddedListedAndRemoved() throws Exception {
		String list = run.start("permissions padd Bob", "permissions padd Alice", "permissions plist");
		assertTrue(list.contains("- Bob -") && list.contains("- Alice -"), list);
		assertEquals("§cThat player is already in the permissions list\n", run.type("permissions padd Bob"));
		assertTrue(run.type("permissions premove Bob", "permissions plist").endsWith("\n- Alice -\n"));
		assertEquals("§cThat player isn't in the permissions list\n", run.type("permissions premove Bob"));
		run.stop();
		// After the restart only Alice is listed, so premove reached the saved file.
		assertEquals("§bPlayers In Permissions List:\n- Alice -\n", run.start("permissions plist"));
	}

	@Test
	void anOfflinePlayerIsGivenAndTakenPermissions() throws Exception {
		String list = run.start("permissions padd Alice", "permissions padd Bob", "permissions pgive Bob other.node", "permissions plist Bob");
		// The two "empty" lines match the placeholder list that dataLoadPermissions writes when a
		// user has no Permissions key.
		assertTrue(list.endsWith("§fBob's §bpermissions\n §a- §fempty\n §a- §fempty\n §a- §fother.node\n"), list);
		assertEquals("§cThat player already has that permission\n", run.type("permissions pgive Bob other.node"));
		assertFalse(run.type("permissions ptake Bob other.node", "permissions plist Bob").contains("other.node\n"));
		assertEquals("§cThat player doesn't have that permission\n", run.type("permissions ptake Bob other.node"));
		assertEquals("§cThat player isn't in the permissions list\n", run.type("permissions pgive Carl x"));
		assertTrue(run.type("permissions plist Carl").endsWith("§cThat player isn't registered. Make sure it's spelled and capped correctly\n"));
	}

	@Test
	void aPlayersGroupIsSetAndShownAndReachesThePlayer() throws Exception {
		run.start("permissions gadd admin", "permissions ggive admin some.node", "join Alice", "permissions padd Alice");
		assertEquals("§bPlayer §fAlice §bis in group §fdefault\n", run.type("permissions pgroup Alice"));
		assertEquals("§cThat group does not exist\n", run.type("permissions pgroup Alice nope"));
		// Group names match ignoring case, so ADMIN selects admin, and the stored name is what
		// pgroup shows.
		run.type("permissions pgroup Alice ADMIN");
		assertEquals("§bPlayer §fAlice §bis in group §fadmin\ntrue\n", run.type("permissions pgroup Alice", "has Alice some.node"));
		run.stop();
		assertEquals("true\n", run.start("join Alice", "has Alice some.node"));
	}

	@Test
	void groupsAreAddedListedOnceAndRemovedFromTheirMembers() throws Exception {
		run.start("permissions gadd admin", "permissions ggive admin some.node", "join Alice", "permissions padd Alice",
				"permissions pgroup Alice admin");
		assertEquals("§cThere is already a group with that name\n", run.type("permissions gadd ADMIN"));
		assertEquals("§bGroups:\n §a- §fdefault\n §a- §fadmin\n", run.type("permissions glist"));
		assertEquals("§bRemoved group §fadmin\n§bGroups:\n §a- §fdefault\nfalse\n",
				run.type("permissions gremove admin", "permissions glist", "has Alice some.node"));
		assertEquals("§cThat group does not exist\n", run.type("permissions gremove admin"));
		// With default removed, no group matches for Alice, so she is reported as in no group.
		assertEquals("§bRemoved group §fdefault\n§cThat player isn't in a group\n", run.type("permissions gremove default", "permissions pgroup Alice"));
		run.stop();
		// After the restart default is listed again, but the removed admin group is not.
		assertEquals("§bGroups:\n §a- §fdefault\n", run.start("permissions glist"));
	}

	@Test
	void aGroupIsGivenAndTakenPermissions() throws Exception {
		run.start("permissions ggive default n.node", "permissions padd Alice", "join Alice");
		assertEquals("§cThat group already has that permission\n", run.type("permissions ggive default n.node"));
		assertEquals("§bGroup §fdefault §bPermissions:\n §a- §fn.node\ntrue\n", run.type("permissions glist default", "has Alice n.node"));
		assertEquals("§bTook permission §fn.node §bfrom group §fdefault\n§bGroup §fdefault §bPermissions:\nfalse\n",
				run.type("permissions gtake default n.node", "permissions glist default", "has Alice n.node"));
		assertEquals("§cThat group doesn't have that permission\n", run.type("permissions gtake default n.node"));
		assertEquals("§cThat group does not exist\n§cThat group does not exist\n", run.type("permissions ggive nope x", "permissions glist nope"));
	}

	@Test
	void everySubcommandRefusesWithoutItsNodeOrArguments() throws Exception {
		run.start("join Alice");
		run.checkRefusals();
	}

	@Test
	void publicCallsForOtherCode() throws Exception {
		run.start("permissions ggive default d.node", "permissions padd Alice", "join Alice");
		assertEquals(true, run.call("isNumeric", "-5"));
		// This value is one past Integer.MAX_VALUE, so parseInt throws and the result is false.
		assertEquals(false, run.call("isNumeric", "2147483648"));
		Player dan = new Player("Dan", null);
		// Dan has no entry and no PermSet, so he gets the default group and its d.node.
		run.call("loadPlayerPermissions", dan);
		assertTrue(dan.hasPermission("d.node"));
		assertNotNull(run.call("getPlayerPermSet", Bukkit.getPlayer("Alice")));
		// Eve never went through loadPlayerPermissions, so no PermSet matches her name.
		assertNull(run.call("getPlayerPermSet", new Player("Eve", null)));
		run.call("sendAbstractHelp", Bukkit.getPlayer("Alice"), "Permissions", "1");
		// Alice holds no Groups.* help node, so the list is empty and the header reads Math.max(1,
		// (0+8)/9) = 1 page with no entries.
		assertEquals("[Alice] §bPermissions help: Page 1/1\n", run.type());
	}
}
