package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for a Minecraft server: its worlds, online players, scheduler and plug-in commands. */
public class Server {
	final Map<String, World> worlds = new LinkedHashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Command> commands = new HashMap<>();

	public Server() {
		Bukkit.server = this;
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}
}
