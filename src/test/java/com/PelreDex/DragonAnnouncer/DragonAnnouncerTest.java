package com.PelreDex.DragonAnnouncer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server loads it, from target/classes, with Steve (op) in world
 * and Alex (no permissions) in world_nether.
 */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DragonAnnouncerTest {
	private static final String PREFIX = ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY;

	@TempDir
	File plugins;
	private Server server;
	private Player steve;
	private Player alex;
	private final List<String> log = new ArrayList<>();
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	/** Starts the server with the given config.yml in the data folder, or with none. */
	private void start(String config) throws Exception {
		if (config != null) {
			Files.createDirectories(configFile().getParent());
			Files.writeString(configFile(), config);
		}
		Logger.getLogger("Minecraft").addHandler(logHandler);
		server = new Server(plugins, "--worlds", "world,world_nether", "--players", "Steve@world,Alex@world_nether", "--ops", "Steve");
		steve = server.getPlayer("Steve");
		alex = server.getPlayer("Alex");
		server.load(new File("target/classes"));
	}

	private Path configFile() {
		return plugins.toPath().resolve("DragonAnnouncer/config.yml");
	}

	@AfterEach
	void removeLogHandler() {
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}

	/** What the player got back for typing /dragonannouncer with these arguments. */
	private List<String> run(String name, String arguments) {
		Player player = server.getPlayer(name);
		int before = player.received.size();
		server.dispatch(name + " /dragonannouncer " + arguments);
		return new ArrayList<>(player.received.subList(before, player.received.size()));
	}

	@Test
	void enableWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
		start(null);
		assertTrue(log.contains("DragonAnnouncer version 1.0 has been enabled!"));
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(configFile()));
		assertEquals(PREFIX + "Insufficient arguments. Please use /dragonannouncer help for all commands!", run("Steve", "").get(0));
	}

	@Test
	void rotationShowsEachEntryInIdOrderToItsWorldsAndWraps() throws Exception {
		start("interval: 2\nannouncements:\n  0:\n    message: '&aFirst'\n    duration: 3\n    worlds: [world]\n"
				+ "  2:\n    message: Second\n    duration: 4\n    worlds: [world_nether]\n");
		server.tick(1);
		assertEquals(List.of("bar (3s): \u00A7aFirst"), steve.received);
		server.tick(39);
		assertEquals(List.of(), alex.received);
		server.tick(41);
		assertEquals(List.of("bar (4s): Second"), alex.received);
		assertEquals(List.of("bar (3s): \u00A7aFirst", "bar (3s): \u00A7aFirst"), steve.received);
	}

	@Test
	void disableRemovesBarsAndStopsTheRotation() throws Exception {
		start(null);
		server.tick(1);
		server.stop();
		assertEquals(List.of("bar (10s): \u00A7aWelcome to the server!", "bar removed"), steve.received);
		assertEquals(List.of(), alex.received);
		assertTrue(log.contains("DragonAnnouncer has been disabled!"));
		server.tick(30 * 20);
		assertEquals(2, steve.received.size());
	}
}
