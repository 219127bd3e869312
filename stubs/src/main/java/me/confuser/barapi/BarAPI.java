package me.confuser.barapi;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stand-in for the BarAPI plug-in: one bar per player, kept for its seconds of server ticks.
 * Nothing is drawn; the bar is sent to the player as the line "bar (Ns): text".
 */
public class BarAPI {
	private static final Map<Player, Long> endTicks = new HashMap<>();

	public static void setMessage(Player player, String message, int seconds) {
		endTicks.put(player, Bukkit.getScheduler().getCurrentTick() + seconds * 20L);
		player.sendMessage("bar (" + seconds + "s): " + message);
	}

	public static boolean hasBar(Player player) {
		return endTicks.getOrDefault(player, 0L) > Bukkit.getScheduler().getCurrentTick();
	}

	public static void removeBar(Player player) {
		endTicks.remove(player);
		player.sendMessage("bar removed");
	}
}
