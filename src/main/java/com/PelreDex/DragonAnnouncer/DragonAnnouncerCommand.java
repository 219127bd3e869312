/*
 * Handles the /dragonannouncer command for players. It branches first on the number of arguments
 * and then on the first argument, and each subcommand passes through checkPermissions before it
 * runs. Stored broadcasts live in the plugin config under "announcements.<id>" with message,
 * duration and worlds entries; every change is written back with saveConfig so that Main's
 * repeating task can rotate through them. quickannounce and worldannounce skip the config and push
 * a bar straight to online players through BarAPI. The helpers isInt, getMessage and getFreeID are
 * shared by the branches that parse IDs, join message words or pick a new ID.
 */
package com.PelreDex.DragonAnnouncer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Bukkit command executor that Main registers for "dragonannouncer". It holds no state of its own
 * apart from the plugin reference, so all persistent data goes through plugin.getConfig().
 */
public class DragonAnnouncerCommand implements CommandExecutor {
	/**
	 * Gives access to the shared config, saveConfig and countIDs, so edits made here are the same
	 * data the rotation task in Main reads.
	 */
	private final Main plugin;

    /**
     * Main passes itself in when it registers this executor in onEnable.
     */
    public DragonAnnouncerCommand(Main plugin) {
        this.plugin = plugin;
    }

    		@SuppressWarnings("null")
			@Override
            public boolean onCommand(CommandSender sender, Command cmd,
                                     String label, String[] args) {
                            // Main commands
                            if (!(sender instanceof Player)) {
                            	// Non-players are turned away before the cast below, because later
                            	// branches use Player-only calls such as hasPermission and
                            	// getWorld. Returning true keeps Bukkit from adding its usage
                            	// text.
                            	sender.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Only players can use this command!");
                            	return true;
                            }
                            Player player = (Player) sender;
                            // Only the dragonannouncer command is handled. Any other command name
                            // routed here falls through to return true with no reply.
                            if (cmd.getName().equalsIgnoreCase("dragonannouncer")) {

                            	/* Various checks are performed to ensure all given arguments actually match commands, and that the command is used
                    		     * correctly. Most of this is very straigt forward, and performs some very basic checks. The arguments given by players
                    		     * are taken by string, and coverted to integers if needed.
                            */      
                            
                            if (args.length == 0) {
                                    // A bare /dragonannouncer only gets a hint to use the help
                                    // subcommand.
                                    player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Insufficient arguments. Please use /dragonannouncer help for all commands!");
                                    // Give the player a statement saying they need to add in additional help arguments.
                            }
                            // The further arguments are for people who have used correct arguments in /dragonannouncer	
                            else if (args.length == 1) {
                                    // Subcommands are matched case-insensitively, so "HELP" and
                                    // "help" behave the same.
                                    if (args[0].equalsIgnoreCase("help")) {
                                    	// checkPermissions sends the denial message itself, so a
                                    	// failed check simply skips the branch with no extra reply
                                    	// here.
                                    	if (checkPermissions(player, "help")) {
                                        player.sendMessage(ChatColor.GREEN+"DragonAnnouncer allows for the following arguments:");
                                        player.sendMessage(ChatColor.GREEN+"help: "+ChatColor.WHITE+"Get all available commands");
                                        player.sendMessage(ChatColor.GREEN+"addmessage [duration] [world] [message]: "+ChatColor.WHITE+"Add a message to the list");
                                        player.sendMessage(ChatColor.GREEN+"addworld [ID] [world]: "+ChatColor.WHITE+"Add a world to a certain message");
                                        player.sendMessage(ChatColor.GREEN+"delworld [ID] [world]: "+ChatColor.WHITE+"Delete a world from a certain message");
                                        player.sendMessage(ChatColor.GREEN+"editmessage [ID] [message]: "+ChatColor.WHITE+"Change the message of a broadcast");
                                        player.sendMessage(ChatColor.GREEN+"editduration [ID] [duration]: "+ChatColor.WHITE+"Change the duration of a message");
                                        player.sendMessage(ChatColor.GREEN+"getids: "+ChatColor.WHITE+"Get all IDs and their Messages");
                                        player.sendMessage(ChatColor.GREEN+"getduration [ID]: "+ChatColor.WHITE+"Get the current duration from a message");
                                        player.sendMessage(ChatColor.GREEN+"getinterval [ID]: "+ChatColor.WHITE+"Get the current interfal from a message");
                                        player.sendMessage(ChatColor.GREEN+"getworlds [ID]: "+ChatColor.WHITE+"Get the worlds the message is broadcasted in");
                                        player.sendMessage(ChatColor.GREEN+"quickannounce [duration] [message]: "+ChatColor.WHITE+"Announce a message manually");
                                        player.sendMessage(ChatColor.GREEN+"worldannounce [duration] [world] [message]: "+ChatColor.WHITE+"Announce a message in one world only");
                            	}
                                    }
                                    else if (args[0].equalsIgnoreCase("getids")) {
                                    	// Lists every ID that has a message, in ascending ID
                                    	// order, using the same gap-skipping scan as Main.getID.
                                    	if (checkPermissions(player, "getids")) {
                                    		//get all config ids with their messages
                                    		Set<String> ConfigIDs = plugin.getConfig().getConfigurationSection("announcements").getKeys(false);
                                    		// The scan starts with the count of IDs with a message
                                    		// as its bound. Each ID with no message raises it by
                                    		// one, so gaps do not cut the listing short. With keys
                                    		// 0, 2 and 3, the bound starts at 3, ID 1 raises it to
                                    		// 4, and IDs 0 to 3 are tried.
                                    		int end = plugin.countIDs(ConfigIDs);
                                    		int number = 0;
                                    		while (number < end) {
                                    			// IDs are tried as plain numbers, so named keys
                                    			// under "announcements" are never listed. An entry
                                    			// that has worlds or a duration but no message is
                                    			// skipped as a gap.
                                    			if (plugin.getConfig().getString("announcements."+number+".message")!=null) {
                                    				player.sendMessage(number+": "+plugin.getConfig().getString("announcements."+number+".message"));
                                    				number++;
                                    			}
                                    			else {
                                    				number++;
                                    				end++;
                                    			}
                                    		}
                                    	}
                                    }
                                    else {
                                    	player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Invalid arguments. Please use /dragonannouncer help for all commands!");
                                    }
                            }
                            else if (args.length == 2) {
                            	// Two-argument commands all take an ID as their second argument.
                            	if (args[0].equalsIgnoreCase("getduration")) {
                                	if (checkPermissions(player, "getduration")) {
                                		// isInt is checked before parseInt, so a non-numeric ID
                                		// gets a reply instead of a NumberFormatException.
                                		if (isInt(args[1])) {
                                    		int ID = Integer.parseInt(args[1]);
                                    		// getInt returns 0 for a missing path, so an unknown
                                    		// ID reports a duration of 0 seconds rather than an
                                    		// error.
                                    		int duration = plugin.getConfig().getInt("announcements."+ID+".duration");
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"The message will be displayed for "+duration+" seconds!");
                                		}
                                    	else {
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                                    	}
                                	}
                                }
                            	else if (args[0].equalsIgnoreCase("getinterval")) {
                            		// The ID argument is validated here even though the interval
                            		// read below does not depend on it.
                            		if (checkPermissions(player, "getinterval")) {
                                		if (isInt(args[1])) {
                                    		// Every ID shares the top-level interval that the
                                    		// rotation uses.
                                    		int interval = plugin.getConfig().getInt("interval");
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"The message will be displayed every "+interval+" seconds!");
                                		}
                                    	else {
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                                    	}
                                	}
                            	}
                            	else if (args[0].equalsIgnoreCase("getworlds")) {
                            		if (checkPermissions(player, "getworlds")) {
                            			if (isInt(args[1])) {
                            				int ID = Integer.parseInt(args[1]);
                            				// Unlike getduration, this checks that the ID exists,
                            				// so an unknown ID gets its own reply instead of an
                            				// empty list.
                            				if (plugin.getConfig().contains("announcements."+ID)) {
                            					List<String> worlds = plugin.getConfig().getStringList("announcements."+ID+".worlds");
                            					// The list prints in bracketed form, for example
                            					// "[world, world_nether]", or "[]" when the entry
                            					// has no worlds.
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID "+ID+" broadcasts in the following worlds: "+worlds.toString());
                            				}
                            				else {
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Unknown ID!");
                            				}
                            			}
                            			else {
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                                    	}
                            		}
                            	}
                            	else {
                            		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Invalid arguments. Please use /dragonannouncer help for all commands!");
                            	}
                            }
                            else if (args.length == 3) {
                            	// Adds a world name to an ID's world list. The name is not checked
                            	// against loaded worlds, and the duplicate check is exact and
                            	// case-sensitive.
                            	if (args[0].equalsIgnoreCase("addworld")) {
                            		if (checkPermissions(player, "addworld")) {
                            			if (isInt(args[1])) {
                            				// The ID is not checked for existence. An unknown ID
                            				// gets a new entry holding only worlds, which
                            				// countIDs, getids and the rotation ignore because it
                            				// has no message.
                            				int id = Integer.parseInt(args[1]);
                            				//get list from config
                            				List<String> worlds = plugin.getConfig().getStringList("announcements."+id+".worlds");
                            				if (worlds.contains(args[2])) {
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"World already exists!");
                            				}
                            				else {
                            					worlds.add(args[2]);
                            					// The changed list is written back to the config
                            					// path and then saved to disk, so it survives a
                            					// restart and the running rotation sees it on its
                            					// next read.
                            					plugin.getConfig().set("announcements."+id+".worlds", worlds);
                            					plugin.saveConfig();
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"World added to the configuration file!");
                            				}
                            			}
                            			else {
                            				player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                            			}
                            		}
                            	}
                            	// Removes a world name from an ID's world list. Only an exact,
                            	// case-sensitive match counts.
                            	if (args[0].equalsIgnoreCase("delworld")) {
                            		if (checkPermissions(player, "delworld")) {
                            			if (isInt(args[1])) {
                            				int id = Integer.parseInt(args[1]);
                            				//get list from config
                            				List<String> worlds = plugin.getConfig().getStringList("announcements."+id+".worlds");
                            				if (!worlds.contains(args[2])) {
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"World doesn't exist!!");
                            				}
                            				else {
                            					// Because the argument is a String, this calls
                            					// List.remove(Object) and removes the first matching
                            					// name, not an element at an index.
                            					worlds.remove(args[2]);
                            					plugin.getConfig().set("announcements."+id+".worlds", worlds);
                            					plugin.saveConfig();
                            					player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"World removed from the configuration file!");
                            				}
                            			}
                            			else {
                            				player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                            			}
                            		}
                            	}
                            	else if (args[0].equalsIgnoreCase("editduration")) {
                            		if (checkPermissions(player, "editduration")) {
                            			// Both the ID and the new duration must parse as int. The
                            			// ID is not checked for existence, so an unknown ID gets a
                            			// new entry holding only a duration.
                            			if (isInt(args[1]) && isInt(args[2])) {
                            				int id = Integer.parseInt(args[1]);
                            				int duration = Integer.parseInt(args[2]);
                            				plugin.getConfig().set("announcements."+id+".duration", duration);
                            				plugin.saveConfig();
                            				player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Duration changed from ID: "+id+", new duration: "+duration+".");
                            			}
                            			else {
                                    		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID and duration must be integers!");
                                    	}
                            		}
                            	}
                            }
                            else if (args.length > 3) {
                                    // Commands with four or more arguments carry free text that
                                    // getMessage joins from a start index.
                                    if (args[0].equalsIgnoreCase("addmessage")) {
                                    	if (checkPermissions(player, "addmessage")) {
                                    		if (isInt(args[1])) {
                                    			// A new message always takes the lowest unused ID,
                                    			// so deleted slots are filled before the list grows.
                                    			int id = getFreeID();
                                    			int duration = Integer.parseInt(args[1]);
                                    			String world = args[2];
                                    			int begin = 3;
                                                List<String> worlds = new ArrayList<String>();
                                                // If args[2] is not a loaded world, it is taken as
                                                // the first word of the message. For example,
                                                // "/dragonannouncer addmessage 10 Hello all" sent
                                                // from world "world" stores worlds [world] and
                                                // message "Hello all".
                                                if (Bukkit.getWorld(world) == null) {
                                               	 //assume it was the start of a message, world is equal to world main where player is
                                               	 world = player.getWorld().getName();
                                               	 begin = 2;
                                                }
                                                // The new entry always starts with exactly one
                                                // world. More can be attached later with addworld.
                                                worlds.add(world);
                                    			// The message text is joined from after the world (or
                                    			// from args[2] when no world was given) and stored as
                                    			// typed. '&' colour codes are translated only when it
                                    			// is broadcast.
                                    			plugin.getConfig().set("announcements."+id+".message", getMessage(args, begin));
                                    			plugin.getConfig().set("announcements."+id+".duration", duration);
                                    			plugin.getConfig().set("announcements."+id+".worlds", worlds);
                                    			plugin.saveConfig();
                                    			// Each addmessage reply shows the assigned ID, which
                                    			// the player needs for the edit and get subcommands.
                                    			player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Message added with ID: "+id+", duration: "+duration+".");
                                    		}
                                    		else {
                                        		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Duration must be an integer!");
                                        	}
                                    	}
                                    }
                                    else if (args[0].equalsIgnoreCase("quickannounce")) {
                                  	// quickannounce is not stored. The bar goes at once to every
                                  	// online player, whatever world they are in.
                                  	if (checkPermissions(player, "quickannounce")) {
                                        	if (isInt(args[1])) {
                                        		int duration = Integer.parseInt(args[1]);
                                            	String message = getMessage(args, 2);
                                            	// '&' codes are turned into Minecraft colour codes,
                                            	// so "&aHi" shows as green "Hi".
                                            	message = ChatColor.translateAlternateColorCodes('&', message);
                                            	for (Player p : Bukkit.getOnlinePlayers()) {
                                 					BarAPI.setMessage(p, message, duration);
                                 				}
                                    		}
                                        	else {
                                        		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Duration must be an integer!");
                                        	}
                                    	}
                                    }
                                    else if (args[0].equalsIgnoreCase("worldannounce")) {
                                  	// worldannounce has the same format as quickannounce plus a
                                  	// world, and the message starts at args[3].
                                  	if (checkPermissions(player, "worldannounce")) {
                                        	if (isInt(args[1])) {
                                        		// The world is looked up by its exact name. An
                                        		// unknown name replies and returns before any bar is
                                        		// sent.
                                        		World world = Bukkit.getWorld(args[2]);
                                        		if (world == null) {
                                        			player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"World doesn't exist!!");
                                        			return true;
                                        		}
                                        		int duration = Integer.parseInt(args[1]);
                                            	String message = getMessage(args, 3);
                                            	message = ChatColor.translateAlternateColorCodes('&', message);
                                            	for (Player p : Bukkit.getOnlinePlayers()) {
                                            		// Players are matched on world name, so only those
                                            		// currently in the named world get the bar.
                                            		if (p.getWorld().getName().equals(world.getName())) {
                                            			BarAPI.setMessage(p, message, duration);
                                            		}
                                 				}
                                    		}
                                        	else {
                                        		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Duration must be an integer!");
                                        	}
                                    	}
                                    }
                                    else if (args[0].equalsIgnoreCase("editmessage")) {
                                    	// Replaces only the message text of an ID, keeping its
                                    	// duration and worlds. The text is stored raw and
                                    	// translated only when it is broadcast.
                                    	if (checkPermissions(player, "editmessage")) {
                                    		if (isInt(args[1])) {
                                    			// The ID is not checked for existence. An unknown ID
                                    			// gets a new entry holding only a message, which
                                    			// countIDs then counts although it has no worlds.
                                    			int id = Integer.parseInt(args[1]);
                                    			plugin.getConfig().set("announcements."+id+".message", getMessage(args, 2));
                                    			plugin.saveConfig();
                                    			player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"The message of id "+id+" has been changed!");
                                    		}
                                    		else {
                                    			player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"ID must be an integer!");
                                    		}
                                    	}
                                    }
                                    else {
                                    	// Four or more arguments with an unknown first word end
                                    	// here. Three-argument commands with an unknown first word
                                    	// get no reply at all.
                                    	player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Invalid arguments. Please use /dragonannouncer help for all commands!");
                                    }
                            }
                            }
                            // Each branch sends its own replies, so true tells Bukkit not to add
                            // the usage text from plugin.yml.
                            return true;
    }
    		//checks to see if message is able to turn into integer
    		public static boolean isInt(String set) {
    			// Accepts whatever Integer.parseInt accepts, such as "42", "-5" or "+7". It
    			// rejects "5.0", an empty string, and values outside the int range such as
    			// "3000000000".
    			try {
    				Integer.parseInt(set);
    				return true;
    			} catch (NumberFormatException nfe)
    			{
    				return false;
    			}
    		}
    		
    		//return message as one string
            public String getMessage(String[] args, int begin) {
            	// Joins args from index begin to the end, each followed by a space, and trim drops
            	// the last space. For example, ["editmessage","3","Hi","all"] with begin 2 gives
            	// "Hi all". If begin is at or past the end, the result is "".
            	StringBuilder sb = new StringBuilder();
            	for (int i = begin; i<args.length; i++) {
            		sb.append(args[i]).append(" ");
            	}
            	return sb.toString().trim();
            }
            
            //gets free ID in config
            public int getFreeID() {
            	// Counts up from 0 and returns the first ID with no key under "announcements".
            	// With keys 0, 1 and 3 it returns 2. A key that exists without a message still
            	// counts as taken.
            	int id = 0;
            	while (plugin.getConfig().contains("announcements."+(id))) {
            		id = id+1;
            	}
            	
            	return id;
            }
            
            /**
             * Checks the node "dragonannouncer.<name>", for example "dragonannouncer.addworld". On
             * failure it sends the denial message itself and returns false, so callers only need
             * to skip their branch.
             */
            public boolean checkPermissions(Player player, String permission) {
            	if (player.hasPermission("dragonannouncer."+permission)) {
            		return true;
            	}
            	else {
            		player.sendMessage(ChatColor.WHITE+"["+ChatColor.GREEN+"DragonAnnouncer"+ChatColor.WHITE+"] "+ChatColor.GRAY+"Insufficient permissions!");
            		return false;
            	}
            }
            
}
