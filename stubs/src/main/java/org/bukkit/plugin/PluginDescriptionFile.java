// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** plugin.yml as read from the plug-in's jar. */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream in) { this.map = new Yaml().load(in); }

    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }

    /** Each permission of the permissions section with its settings, such as default: op. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("permissions", Map.of());
    }
}
