// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    Server getServer();
    Logger getLogger();
    void onEnable();
    void onDisable();
}
