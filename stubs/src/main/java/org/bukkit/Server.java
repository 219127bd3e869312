package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server, the host that loads Bukkit plug-ins: it loads each jar in
 * ./plugins through its plugin.yml, takes its worlds and online players from its arguments
 * (--worlds world,world_nether --players Steve@world,Alex@world_nether --ops Steve), runs 20 ticks
 * a second, each running the due tasks and then the lines typed as "NAME /command args..." (NAME
 * CONSOLE for the server console, whose replies are printed as [CONSOLE] text), and on
 * "stop" or the end of input disables the plug-ins and exits. Nothing of the game itself is run.
 */
public class Server {
	final Map<String, World> worlds = new LinkedHashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Command> commands = new HashMap<>();
	private final CommandSender console = message -> System.out.println("[CONSOLE] " + message);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final File pluginsFolder;

	public Server(File pluginsFolder, String... args) {
		this.pluginsFolder = pluginsFolder;
		Map<String, List<String>> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], Arrays.asList(args[i + 1].split(",")));
		}
		for (String name : options.getOrDefault("--worlds", List.of())) {
			worlds.put(name, new World(name));
		}
		List<String> ops = options.getOrDefault("--ops", List.of());
		for (String player : options.getOrDefault("--players", List.of())) {
			String[] nameAndWorld = player.split("@");
			World world = worlds.computeIfAbsent(nameAndWorld[1], World::new);
			players.put(nameAndWorld[0], new Player(nameAndWorld[0], world, ops.contains(nameAndWorld[0])));
		}
		Bukkit.server = this;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	/** Loads a plug-in jar or classes folder, registers its commands and enables it. */
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(JavaPlugin.loadBundled(loader, "plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(pluginsFolder, description.getName()), loader);
		ConfigurationSection declared = description.getCommands();
		for (String name : declared.getKeys(false)) {
			commands.put(name, new Command(name, declared.getString(name + ".usage")));
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			scheduler.tick();
		}
	}

	/** Runs a line "NAME /command args..." as typed by that player, or by the console. */
	public void dispatch(String line) {
		try {
			String[] words = line.trim().split(" +");
			String label = words[1].substring(1);
			commands.get(label.toLowerCase()).execute(words[0].equals("CONSOLE") ? console : players.get(words[0]), label, Arrays.copyOfRange(words, 2, words.length));
		} catch (RuntimeException e) {
			System.out.println("Could not run '" + line + "': " + e);
		}
	}

	/** Disables every plug-in and cancels its tasks. */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
			scheduler.cancelTasks(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		File pluginsFolder = new File("plugins");
		Server server = new Server(pluginsFolder, args);
		for (File jar : pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) {
				lines.add(in.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			server.tick(1);
			for (String line; (line = lines.poll()) != null; ) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				server.dispatch(line);
			}
			Thread.sleep(50);
		}
	}
}
