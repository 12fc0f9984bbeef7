// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (!file.isFile()) return cfg;
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (root instanceof Map<?, ?> m) cfg.map.putAll(wrap(m));
        } catch (IOException | RuntimeException e) {
            Logger.getAnonymousLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return cfg;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(unwrap(map));
    }
}
