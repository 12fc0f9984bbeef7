// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "join-quit.nick-mode" is nick-mode inside join-quit. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path);
    String getString(String path, String def);
    int getInt(String path, int def);
    double getDouble(String path, double def);
    boolean getBoolean(String path, boolean def);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    void set(String path, Object value);
}
