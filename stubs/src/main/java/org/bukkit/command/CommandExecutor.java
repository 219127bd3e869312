package org.bukkit.command;

/** Stand-in for Bukkit's command executor: a plug-in's handler for its command. */
public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
