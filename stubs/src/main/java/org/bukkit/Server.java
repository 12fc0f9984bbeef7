// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(String name);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    PluginCommand getPluginCommand(String name);
    File getPluginsFolder();
    Logger getLogger();
}
