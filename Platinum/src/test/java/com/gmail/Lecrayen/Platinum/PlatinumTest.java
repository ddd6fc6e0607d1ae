/*
 * Drives the Platinum plug-in through PluginRun in a JUnit temporary folder, feeding it the
 * ConsoleServer's lines (join, chat, has, permissions ...) and comparing the printed replies with
 * expected text. Each test gets a fresh folder and run from setUp, so no players, groups or files
 * carry over between tests. Tests that stop and start again check what config.yml and
 * Permissions.yml keep across a restart. editConfig changes config.yml between a stop and the next
 * start, so the new options are read on that start.
 */
package com.gmail.Lecrayen.Platinum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PluginRun;

/**
 * Runs Platinum as the console server starts it, in a fresh folder.
 */
class PlatinumTest {
	/**
	 * JUnit creates a new empty directory for each test and deletes it afterwards; the plugins
	 * folder is written beneath it.
	 */
	@TempDir
	File folder;

	private PluginRun run;

	@BeforeEach
	void setUp() {
		run = new PluginRun(folder);
	}

	/**
	 * Read as plain text so a test can look for a name or section after a stop has written the
	 * file.
	 */
	private String permissionsFile() throws Exception {
		return Files.readString(new File(folder, "plugins/Platinum/Permissions/Permissions.yml").toPath());
	}

	private void editConfig(String from, String to) throws Exception {
		Path config = new File(folder, "plugins/Platinum/config.yml").toPath();
		// A plain text replace: if from does not match the written config exactly, the file is
		// rewritten unchanged and a later assertion fails instead.
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	@Test
	void startWritesTheFilesAndStopTakesTheAttachmentsOff() throws Exception {
		// The first start writes config.yml with its defaults, which is why auto-add: true can be
		// read back straight away.
		run.start("join Alice", "permissions pgive Alice x.node");
		assertTrue(Files.readString(new File(folder, "plugins/Platinum/config.yml").toPath()).contains("auto-add: true"));
		assertTrue(permissionsFile().contains("default:"));
		Player alice = Bukkit.getPlayer("Alice");
		assertTrue(alice.hasPermission("x.node"));
		run.stop();
		// The same Player object is kept after stop, so this shows that disabling the plug-in
		// removed the attachment.
		assertFalse(alice.hasPermission("x.node"));
	}

	@Test
	void aJoiningPlayerIsAddedAsTheOptionsSay() throws Exception {
		// With the default options Alice is added on join but, with auto-default false, placed in
		// no group.
		assertEquals("§bPlayers in config:\n- Alice -\n§cThat user isn't in a group\n",
				run.start("join Alice", "permissions plist", "permissions pgroup Alice"));
		run.stop();
		editConfig("auto-default: false", "auto-default: true");
		run.start("permissions ggive default d.node");
		// Bob joins after auto-default is turned on, so he lands in default and gets d.node, which
		// was granted before he joined.
		assertEquals("§fBob §bis in group §fdefault\ntrue\n", run.type("join Bob", "permissions pgroup Bob", "has Bob d.node"));
		run.stop();
		editConfig("auto-add: true", "auto-add: false");
		run.start("join Carl");
		run.stop();
		// With auto-add off, a joining player is expected to be left out of the saved file and out
		// of the list after a restart.
		assertFalse(permissionsFile().contains("Carl"));
		String list = run.start("permissions plist");
		assertTrue(list.contains("- Alice -") && list.contains("- Bob -") && !list.contains("Carl"), list);
	}

	@Test
	void quitOrKickTakesTheAttachmentOff() throws Exception {
		run.start("join Alice", "join Bob", "permissions pgive Alice x.node", "permissions pgive Bob x.node");
		run.checkQuitAndKickTakeOff("x.node");
	}

	@Test
	void chatShowsTheConfiguredFormatWithTheColouredGroupPrefix() throws Exception {
		// One start and stop writes config.yml so that its format line can then be edited.
		run.start();
		run.stop();
		editConfig("format: '<prefix><player>: <message>'", "format: '<prefix> <player> says <message>'");
		run.start("permissions gadd admin", "join Alice", "join Bob", "permissions pgroup Alice admin");
		// The stored &c becomes §c in both the command's reply and the chat line.
		assertEquals("§fadmin §bgroup's prefix set to §f§c[A]\n§c[A] Alice says hello there\n",
				run.type("permissions gprefix admin &c[A]", "chat Alice hello there"));
		// Bob has no group, so the prefix is empty and the leading space of the format remains.
		assertEquals(" Bob says hi\n", run.type("chat Bob hi"));
		assertEquals("§fadmin §bgroup no longer has a prefix\n Alice says hello\n", run.type("permissions gprefix admin", "chat Alice hello"));
	}

	@Test
	void helpShowsNineLinesAPageOfWhatTheSenderMayUse() throws Exception {
		run.start("join Alice", "permissions pgive Alice Groups.Permissions.Group.Add");
		run.checkHelp();
	}

	@Test
	void playersAreAddedListedAndRemoved() throws Exception {
		assertEquals("§fBob §badded to the permissions list\n§bPlayers in config:\n- Bob -\n", run.start("permissions padd Bob", "permissions plist"));
		// Names are compared ignoring case, so bob is refused as a duplicate of Bob.
		assertEquals("§cThere is already a player in the list with that name\n", run.type("permissions padd bob"));
		run.type("join Alice", "permissions pgive Alice x.node", "permissions premove Alice");
		// Removing an online player also takes his granted node off at once.
		assertEquals("§bPlayers in config:\n- Bob -\nfalse\n", run.type("permissions plist", "has Alice x.node"));
		run.stop();
		assertEquals("§bPlayers in config:\n- Bob -\n", run.start("permissions plist"));
	}

	@Test
	void aPlayerRemovedWhileOnlineChatsAndGroupChangesStillReachTheOthers() throws Exception {
		run.start("permissions gadd admin", "join Alice", "join Carl", "permissions pgroup Carl admin", "permissions premove Alice");
		// Alice still chats after her removal, and group changes reach Carl without his rejoining.
		assertEquals("Alice: after remove\n§bAdded permission §fshop.buy §b to group §fadmin\ntrue\n",
				run.type("chat Alice after remove", "permissions ggive admin shop.buy", "has Carl shop.buy"));
		assertEquals("§bTook permission §fshop.buy §b from group §fadmin\nfalse\n", run.type("permissions gtake admin shop.buy", "has Carl shop.buy"));
	}

	@Test
	void aPlayerIsGivenAndTakenPermissionsAtOnce() throws Exception {
		run.start("permissions padd Bob", "permissions pgive Bob other.node", "join Alice", "permissions pgive Alice x.node");
		assertEquals("§fBob's §b perms\n §a- §fother.node\ntrue\n", run.type("permissions plist Bob", "has Alice x.node"));
		assertEquals("§cThat player already has that permission\n", run.type("permissions pgive Bob other.node"));
		assertEquals("§bTook permission §fx.node §bfrom §fAlice\nfalse\n", run.type("permissions ptake Alice x.node", "has Alice x.node"));
		run.type("permissions ptake Bob other.node");
		assertEquals("§cThere is no player in the list with that name\n", run.type("permissions pgive Carl x"));
		run.stop();
		assertEquals("§fBob's §b perms\n §a- §f\n", run.start("permissions plist Bob"));
	}

	@Test
	void aPlayersGroupIsSetAndShownAtOnce() throws Exception {
		run.start("permissions gadd admin", "permissions ggive admin some.node", "join Alice");
		// The group name is matched ignoring case, and its nodes reach Alice without her
		// rejoining.
		assertEquals("§fAlice §bplaced in group §fadmin\ntrue\n", run.type("permissions pgroup Alice ADMIN", "has Alice some.node"));
		assertEquals("§fAlice §bis in group §fadmin\n", run.type("permissions pgroup Alice nope", "permissions pgroup Alice"));
		run.stop();
		// Group membership survives a restart and is applied again when Alice rejoins.
		assertEquals("true\n", run.start("join Alice", "has Alice some.node"));
	}

	@Test
	void groupsAreAddedListedAndRemovedFromOnlineMembers() throws Exception {
		run.start("join Alice", "join Carl", "permissions gadd admin", "permissions ggive admin some.node",
				"permissions pgroup Alice admin", "permissions padd Bob", "permissions pgive Bob other.node", "permissions gadd mods");
		assertEquals("§cThere is already a group with that name\n", run.type("permissions gadd Mods"));
		run.stop();
		String lists = run.start("permissions plist", "permissions glist");
		for (String name : new String[] { "Alice", "Bob", "Carl", "default", "admin", "mods" }) {
			assertTrue(lists.contains("- " + name + " -"), lists);
		}
		// After the restart players must join again; removing admin takes some.node off Alice
		// while she is online.
		assertEquals("§bGroup §fadmin §bremoved\nfalse\n§bGroup List:\n- default -- mods -\n",
				run.type("join Alice", "join Carl", "permissions gremove admin", "has Alice some.node", "permissions glist"));
		assertEquals("§cThere is no group with that name\n", run.type("permissions gremove admin"));
		run.stop();
		editConfig("auto-default: false", "auto-default: true");
		run.start("join Dan", "join Eve", "permissions gremove default", "permissions premove Eve");
		// Removing the default group leaves a player who was auto-placed in it with no group.
		assertEquals("§cThat user isn't in a group\n", run.type("permissions pgroup Dan"));
	}

	@Test
	void aGroupIsGivenAndTakenPermissionsAtOnce() throws Exception {
		run.start("permissions gadd admin", "join Alice", "permissions pgroup Alice admin");
		assertEquals("§bAdded permission §fn.node §b to group §fadmin\n§fadmin §bgroup's permissions:\n §a- §fn.node\ntrue\n",
				run.type("permissions ggive admin n.node", "permissions glist admin", "has Alice n.node"));
		assertEquals("§cThat group already has that permission\n", run.type("permissions ggive admin n.node"));
		assertEquals("§bTook permission §fn.node §b from group §fadmin\nfalse\n", run.type("permissions gtake admin n.node", "has Alice n.node"));
		assertEquals("§cThat group doesn't have that permission\n", run.type("permissions gtake admin n.node"));
		// Both giving to and listing a missing group give the same refusal.
		assertEquals("§cThere is no group with that name\n§cThere is no group with that name\n",
				run.type("permissions ggive nope x", "permissions glist nope"));
	}

	@Test
	void everySubcommandRefusesWithoutItsNodeOrArgumentsAndAnUnknownOneIsInvalid() throws Exception {
		run.start("join Alice");
		run.checkRefusals();
		assertEquals("§cInvalid argument\n", run.type("permissions foo"));
	}
}
