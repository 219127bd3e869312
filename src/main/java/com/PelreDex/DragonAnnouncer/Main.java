package com.PelreDex.DragonAnnouncer;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It registers the command and rotates through the configured announcements on
 * a repeating task.
 */
public class Main extends JavaPlugin {
public final Logger logger = Logger.getLogger("Minecraft");
public static Main plugin;

public int interval = 0;
public int ID = 0;
public int number = 0;
public int end = 0;

    @Override
    public void onDisable() {
    // Resetting the rotation state means a re-enable starts again from ID 0.
    interval = 0;
    ID = 0;
    number = 0;
    end = 0;
    for (Player p : Bukkit.getOnlinePlayers()) {
    	//check if the bar is still present. If true, remove the bar.
		if (BarAPI.hasBar(p)) {
			BarAPI.removeBar(p);
		}
    }
        PluginDescriptionFile pdfFile = this.getDescription();
        this.logger.info(pdfFile.getName() + " has been disabled!");
    }

    @Override
    public void onEnable() {
        PluginDescriptionFile pdfFile = this.getDescription();
        this.logger.info(pdfFile.getName() + " version " + pdfFile.getVersion() + " has been enabled!" );
        getCommand("dragonannouncer").setExecutor(new DragonAnnouncerCommand(this));
        // Default keys are merged into the loaded config. saveDefaultConfig writes the bundled
        // file only when none exists yet.
        getConfig().options().copyDefaults(true);
		saveDefaultConfig();
        // The config value is in seconds and the scheduler counts ticks, at 20 per second: 30
        // seconds becomes 600 ticks. It is read once here, so later config changes apply only
        // after re-enable.
        interval = getConfig().getInt("interval")*20;//seconds to server ticks
        // The starting bound for the rotation in getID is the number of IDs that hold a message.
        end = countIDs(getConfig().getConfigurationSection("announcements").getKeys(false));
        startup();
        //schedule messages to send!
    }
    
    /**
     * Runs the first announcement at once (delay 0), then one more every interval ticks, on the
     * main server thread.
     */
    public void startup() {
    	//this is a repeating task, so will repeat over and over and over and over again
    	Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() 
 		{
 				// getID must run first, because it sets ID for the reads below.
 				@Override
                 public void run() {

 					// this is the method that runs, over and over and over again
 					getID();
 					//gets the ID from the prior method, and gets the message with that ID
 					String message = getConfig().getString("announcements."+ID+".message");
 		            // '&' codes in the stored message are turned into colour codes.
 		            message = ChatColor.translateAlternateColorCodes('&', message);
 		            List<String> worlds = getConfig().getStringList("announcements."+ID+".worlds");
 		           for (Player p : Bukkit.getOnlinePlayers()) {
 					String worldName = p.getWorld().getName();
 				 	//send messages only to players IN the world or the message is set to
 					if (worlds.contains(worldName)) {
 						//if the player is in the world, set the bar with a duration
 						BarAPI.setMessage(p, message, getConfig().getInt("announcements."+ID+".duration"));
 					}
                 	//and so sends the bar to each player in each world
                 }
 		           // and finally, our repeating task has come to an end, and will repeat the whole process again
                 }
 		}, 0L, interval);    	
    }
    
    //code to go the next ID in the list
    //will skip over any IDs which don't have a message
    public void getID() {
    	
    	// number is the next ID to try. end is raised for each ID with no message, so gaps do not
    	// shrink the cycle. With keys 0 and 2: ID 0, then 1 is skipped (end 2 to 3), then ID 2,
    	// then the cycle wraps.
    	if (number<end) {
    		if (getConfig().getString("announcements."+(number)+".message")!=null) {
    			ID = number;
    			number++;
    		}
    		else {
    			// Skipping recurses until it finds an ID with a message or reaches the bound.
    			number++;
    			end++;
    			getID();
    		}
    	}
    	else {
    		// At the end of the cycle it wraps to 0 and recounts the IDs, so entries added in the
    		// meantime are picked up.
    		number = 0;
    		end = countIDs(getConfig().getConfigurationSection("announcements").getKeys(false));
    		getID();
    	}
    	
    }

    // Counts the keys that are IDs and hold a message. A scan by ID never stops on a named key or
    // on a key with no message, so counting those would keep it from reaching its bound.
    public int countIDs(Set<String> keys) {
    	int count = 0;
    	for (String key : keys) {
    		if (key.matches("0|[1-9][0-9]*") && getConfig().getString("announcements."+key+".message")!=null) {
    			count++;
    		}
    	}
    	return count;
    }
}
