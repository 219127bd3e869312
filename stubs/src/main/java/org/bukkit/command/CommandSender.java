package org.bukkit.command;

/** Stand-in for Bukkit's command sender: whoever typed a command and gets the replies. */
public interface CommandSender {
	void sendMessage(String message);
}
