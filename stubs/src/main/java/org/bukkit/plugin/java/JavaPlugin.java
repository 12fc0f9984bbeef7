// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The server creates the main class with its no-argument constructor, from the class loader that
 * holds the plug-in's jar; plugin.yml and the resources are read from that loader.
 */
public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private FileConfiguration config;

    protected JavaPlugin() {
        try (InputStream in = getResource("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataFolder = new File(server.getPluginsFolder(), description.getName());
        logger = Logger.getLogger(description.getName());
        logger.setParent(server.getLogger());
    }

    @Override public String getName() { return description.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    public PluginDescriptionFile getDescription() { return description; }

    @Override public void onEnable() {}
    @Override public void onDisable() {}

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    /** Copies a resource of the jar into the data folder; an existing file is kept unless replace. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + name + " to " + out + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
