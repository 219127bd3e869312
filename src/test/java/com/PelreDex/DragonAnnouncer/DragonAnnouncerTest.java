/*
 * Loads the DragonAnnouncer plug-in from target/classes into an in-process server with two worlds
 * and two players, optionally writing a config.yml to a fresh plugins folder first. Each test
 * calls start before anything else, then drives the plug-in by dispatching /dragonannouncer lines
 * and ticking the scheduler, 20 ticks to the second. Replies are read from each Player's received
 * list, log lines come from a handler on the "Minecraft" logger, and stored changes are checked by
 * re-reading config.yml from disk. The handler is detached after every test.
 */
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

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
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
	/**
	 * Renders through ChatColor.toString as section-sign codes: white brackets, a green name, then
	 * gray for the text that follows.
	 */
	private static final String PREFIX = ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY;
	/** Entries 0 and 2, with no entry 1, shown every 2 seconds; entry 5 has no message, "named" no ID. */
	private static final String GAP_CONFIG = "interval: 2\nannouncements:\n"
			+ "  0:\n    message: '&aFirst'\n    duration: 3\n    worlds: [world]\n"
			+ "  2:\n    message: Second\n    duration: 4\n    worlds: [world_nether]\n"
			+ "  5:\n    duration: 6\n  named:\n    message: Named\n    worlds: [world]\n";

	/**
	 * A new empty folder for each test, so no test sees another's config; the plug-in's data
	 * folder is its DragonAnnouncer subfolder.
	 */
	@TempDir
	File plugins;
	private Server server;
	private Player steve;
	private Player alex;
	/**
	 * Raw record messages, unformatted, so tests can match whole strings with contains.
	 */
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
		// With null nothing is written, so the plug-in starts from its bundled config.yml; the
		// tests compare the file on disk against that source.
		if (config != null) {
			Files.createDirectories(configFile().getParent());
			Files.writeString(configFile(), config);
		}
		// Attached before load enables the plug-in, otherwise the enable message would be missed.
		Logger.getLogger("Minecraft").addHandler(logHandler);
		// Options come as flag/value pairs; Steve is op, so hasPermission is true for every node,
		// while Alex gets false for all.
		server = new Server(plugins, "--worlds", "world,world_nether", "--players", "Steve@world,Alex@world_nether", "--ops", "Steve");
		steve = server.getPlayer("Steve");
		alex = server.getPlayer("Alex");
		// Enables at once, so the config file must already be in place for GAP_CONFIG to take
		// effect.
		server.load(new File("target/classes"));
	}

	private Path configFile() {
		return plugins.toPath().resolve("DragonAnnouncer/config.yml");
	}

	private YamlConfiguration saved() {
		return YamlConfiguration.loadConfiguration(configFile().toFile());
	}

	private String bundledConfig() throws Exception {
		return Files.readString(Path.of("src/main/resources/config.yml"));
	}

	@AfterEach
	void removeLogHandler() {
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}

	/** What the player got back for typing /dragonannouncer with these arguments. */
	private List<String> run(String name, String arguments) {
		// Only what arrived during this dispatch is returned, copied so later messages do not
		// change it. dispatch prints any RuntimeException and returns, so a crashing command gives
		// an empty list rather than a failure.
		Player player = server.getPlayer(name);
		int before = player.received.size();
		server.dispatch(name + " /dragonannouncer " + arguments);
		return new ArrayList<>(player.received.subList(before, player.received.size()));
	}

	@Test
	void enableWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
		start(null);
		assertTrue(log.contains("DragonAnnouncer version 1.0 has been enabled!"));
		assertEquals(bundledConfig(), Files.readString(configFile()));
		// The empty argument string is trimmed away, so the command gets an empty args array.
		assertEquals(PREFIX + "Insufficient arguments. Please use /dragonannouncer help for all commands!", run("Steve", "").get(0));
	}

	@Test
	void rotationShowsEachEntryInIdOrderToItsWorldsAndWraps() throws Exception {
		start(GAP_CONFIG);
		// One tick runs tick 0 only, when the first entry is shown.
		server.tick(1);
		assertEquals(List.of("bar (3s): \u00A7aFirst"), steve.received);
		// Interval 2 means 40 ticks: ticks 1 to 39 show nothing, tick 40 shows ID 2 in
		// world_nether and tick 80 wraps back to ID 0, passing over entry 5 and "named".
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
		// stop calls onDisable and then cancels the plug-in's tasks, so the later 600 ticks (the
		// bundled 30-second interval) must add nothing.
		server.stop();
		assertEquals(List.of("bar (10s): \u00A7aWelcome to the server!", "bar removed"), steve.received);
		// The bundled entry targets only world, so Alex receives neither the bar nor its removal.
		assertEquals(List.of(), alex.received);
		assertTrue(log.contains("DragonAnnouncer has been disabled!"));
		server.tick(30 * 20);
		assertEquals(2, steve.received.size());
	}

	@Test
	void helpListsTheSubcommandsAndMissingOrUnknownArgumentsGetAHint() throws Exception {
		start(null);
		List<String> help = run("Steve", "help");
		assertEquals(13, help.size());
		// Index 3 of the 13 help lines is the addworld entry.
		assertEquals(ChatColor.GREEN+"addworld [ID] [world]: "+ChatColor.WHITE+"Add a world to a certain message", help.get(3));
		assertEquals(List.of(PREFIX + "Insufficient arguments. Please use /dragonannouncer help for all commands!"), run("Steve", ""));
		assertEquals(List.of(PREFIX + "Invalid arguments. Please use /dragonannouncer help for all commands!"), run("Steve", "foo"));
	}

	@Test
	void getidsListsEveryStoredMessageSkippingGaps() throws Exception {
		start(GAP_CONFIG);
		// Only numbered entries with a message are listed, and their text comes back with the '&'
		// codes untranslated.
		assertEquals(List.of("0: &aFirst", "2: Second"), run("Steve", "getids"));
	}

	@Test
	void queriesReportTheStoredDurationTheIntervalAndTheWorlds() throws Exception {
		start(null);
		assertEquals(List.of(PREFIX + "The message will be displayed for 10 seconds!"), run("Steve", "getduration 0"));
		// The reply is the global interval, whatever the ID.
		assertEquals(List.of(PREFIX + "The message will be displayed every 30 seconds!"), run("Steve", "getinterval 0"));
		assertEquals(List.of(PREFIX + "ID 0 broadcasts in the following worlds: [world]"), run("Steve", "getworlds 0"));
		assertEquals(List.of(PREFIX + "Unknown ID!"), run("Steve", "getworlds 9"));
	}

	@Test
	void addmessageStoresUnderTheLowestFreeIdInTheNamedWorldOrTheOwnOne() throws Exception {
		start(GAP_CONFIG);
		// ID 1 fills the gap between 0 and 2; with no world name, "Hello" is taken as message text
		// and Steve's own world is stored, and 3 is the next free ID.
		assertEquals(List.of(PREFIX + "Message added with ID: 1, duration: 5."), run("Steve", "addmessage 5 world_nether Nether news here"));
		assertEquals(List.of(PREFIX + "Message added with ID: 3, duration: 7."), run("Steve", "addmessage 7 Hello there"));
		YamlConfiguration saved = saved();
		assertEquals("Nether news here", saved.getString("announcements.1.message"));
		assertEquals(5, saved.getInt("announcements.1.duration"));
		assertEquals(List.of("world_nether"), saved.getStringList("announcements.1.worlds"));
		assertEquals("Hello there", saved.getString("announcements.3.message"));
		assertEquals(List.of("world"), saved.getStringList("announcements.3.worlds"));
	}

	@Test
	void editsReplaceTheStoredMessageAndDuration() throws Exception {
		start(null);
		assertEquals(List.of(PREFIX + "The message of id 0 has been changed!"), run("Steve", "editmessage 0 &bNew text here"));
		assertEquals(List.of(PREFIX + "Duration changed from ID: 0, new duration: 20."), run("Steve", "editduration 0 20"));
		YamlConfiguration saved = saved();
		// The stored message keeps '&b'; translation happens only when shown.
		assertEquals("&bNew text here", saved.getString("announcements.0.message"));
		assertEquals(20, saved.getInt("announcements.0.duration"));
	}

	@Test
	void addworldAndDelworldChangeTheWorldsButNotTwice() throws Exception {
		start(null);
		// Repeating each change checks that a world is listed at most once and that removing an
		// absent world is refused.
		assertEquals(List.of(PREFIX + "World added to the configuration file!"), run("Steve", "addworld 0 world_nether"));
		assertEquals(List.of(PREFIX + "World already exists!"), run("Steve", "addworld 0 world_nether"));
		assertEquals(List.of(PREFIX + "World removed from the configuration file!"), run("Steve", "delworld 0 world"));
		assertEquals(List.of(PREFIX + "World doesn't exist!!"), run("Steve", "delworld 0 world"));
		assertEquals(List.of("world_nether"), saved().getStringList("announcements.0.worlds"));
	}

	@Test
	void quickannounceShowsABarToEveryOnlinePlayerAndSavesNothing() throws Exception {
		start(null);
		run("Steve", "quickannounce 5 &bHello everyone");
		assertEquals(List.of("bar (5s): \u00A7bHello everyone"), steve.received);
		assertEquals(List.of("bar (5s): \u00A7bHello everyone"), alex.received);
		// The file still matching the bundled text shows that quickannounce wrote nothing.
		assertEquals(bundledConfig(), Files.readString(configFile()));
	}

	@Test
	void worldannounceShowsABarOnlyInThatWorld() throws Exception {
		start(null);
		run("Steve", "worldannounce 5 world_nether Nether only");
		assertEquals(List.of(), steve.received);
		assertEquals(List.of("bar (5s): Nether only"), alex.received);
		// A world name that is not loaded is refused without showing a bar.
		assertEquals(List.of(PREFIX + "World doesn't exist!!"), run("Steve", "worldannounce 5 wrold Hi there"));
	}

	@Test
	void withoutThePermissionNothingHappens() throws Exception {
		start(null);
		assertEquals(List.of(PREFIX + "Insufficient permissions!"), run("Alex", "addmessage 5 world Hello there"));
		List<String> console = new ArrayList<>();
		// Calls the command directly with a sender that is not a Player, collecting its replies
		// the way the console would receive them.
		server.getCommand("dragonannouncer").execute(console::add, "dragonannouncer", new String[] {"addmessage", "5", "world", "Hello"});
		assertEquals(List.of(PREFIX + "Only players can use this command!"), console);
		assertEquals(bundledConfig(), Files.readString(configFile()));
	}

	@Test
	void nonIntegerIdsAndDurationsAreRefusedAndChangeNothing() throws Exception {
		start(null);
		// Each bad number is refused with a message naming the field, and the file stays
		// unchanged.
		assertEquals(List.of(PREFIX + "ID must be an integer!"), run("Steve", "editmessage x New text"));
		assertEquals(List.of(PREFIX + "ID and duration must be integers!"), run("Steve", "editduration 0 x"));
		assertEquals(List.of(PREFIX + "Duration must be an integer!"), run("Steve", "addmessage x world Hello there"));
		assertEquals(bundledConfig(), Files.readString(configFile()));
	}
}
