package org.bukkit;

/** Stand-in for Bukkit's chat colours: the constants the plug-in uses and '&' code translation. */
public enum ChatColor {
	GREEN('a'), GRAY('7'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	/** Turns altChar followed by a colour or format code character into the section-sign form. */
	public static String translateAlternateColorCodes(char altChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00A7");
	}
}
