package com.gmail.Lecrayen.Platinum;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

/**
 * Runs Platinum as the console server starts it, from target/classes, in a fresh folder.
 */
class PlatinumTest {
	@TempDir
	File folder;

	/**
	 * Starts the plug-in, types the lines, stops it, and returns all that the server printed.
	 */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ConsoleServer server = new ConsoleServer(folder, new PrintStream(printed, true, UTF_8));
		server.enable(new File("target/classes"));
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return printed.toString(UTF_8);
	}

	@Test
	void consoleReachesThePermissionsCommand() throws Exception {
		String out = run("permissions glist");
		assertTrue(out.contains("§bGroup List:"), out);
	}
}
