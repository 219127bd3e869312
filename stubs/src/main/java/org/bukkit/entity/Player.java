package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player: a name, a world, and every permission when started as op, none
 * otherwise. What the player is sent is kept in received and printed as [NAME] text.
 */
public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final boolean op;
	public final List<String> received = new ArrayList<>();

	public Player(String name, World world, boolean op) {
		this.name = name;
		this.world = world;
		this.op = op;
	}

	public World getWorld() {
		return world;
	}

	public boolean hasPermission(String node) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[" + name + "] " + message);
	}
}
