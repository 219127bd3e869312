package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: counts server ticks, 20 to the second, and runs repeating tasks when due. */
public class BukkitScheduler {
	private static class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long next;

		Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick = 0;

	public long getCurrentTick() {
		return currentTick;
	}

	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(plugin, runnable, currentTick + delay, period));
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** Runs the tasks that are due on this tick, then moves on to the next tick. */
	public void tick() {
		for (Task task : tasks) {
			if (task.next <= currentTick) {
				task.next = currentTick + task.period;
				task.runnable.run();
			}
		}
		currentTick++;
	}
}
