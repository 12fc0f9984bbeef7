/*
 * Keeps each player's custom join and quit templates in two in-memory maps keyed by UUID and
 * mirrors both maps into joindata.yml in the plugin data folder. The constructor only fixes the
 * file path, so load must run before the getters see stored data. Every setter and resetPlayer
 * rewrites the whole file through save. On disk, the string "null" marks a side that has no custom
 * message.
 */
package ru.pritavel.plugin.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.pritavel.plugin.BetterChat;

/**
 * Persists per-player join/quit custom messages in joindata.yml.
 */
public class JoinDataManager {

    private final BetterChat plugin;
    private final File dataFile;

    /**
     * A player appears in a map only while that template is set; a missing key means the
     * configured default applies.
     */
    private final Map<UUID, String> customJoin  = new HashMap<>();
    private final Map<UUID, String> customQuit  = new HashMap<>();

    public JoinDataManager(BetterChat plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "joindata.yml");
    }

    // ── Load / Save ───────────────────────────────────────────────────────────

    public void load() {
        customJoin.clear();
        customQuit.clear();

        // With no file yet, both maps stay empty after being cleared above.
        if (!dataFile.exists()) return;

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = cfg.getConfigurationSection("players");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                String join = section.getString(key + ".join", null);
                String quit = section.getString(key + ".quit",  null);
                // The on-disk "null" marker, in any letter case, is treated as unset, so a stored
                // template whose whole text is "null" is not restored.
                if (join != null && !join.equalsIgnoreCase("null"))
                    customJoin.put(uuid, join);
                if (quit != null && !quit.equalsIgnoreCase("null"))
                    customQuit.put(uuid, quit);
            } catch (IllegalArgumentException e) {
                // Only this entry is skipped; the loop carries on with the remaining keys.
                plugin.getLogger().warning("Bad UUID in joindata.yml: " + key);
            }
        }
    }

    public void save() {
        // Built fresh from the maps, so players removed from both maps drop out of the written
        // file.
        YamlConfiguration cfg = new YamlConfiguration();

        Set<UUID> all = new HashSet<>();
        all.addAll(customJoin.keySet());
        all.addAll(customQuit.keySet());

        for (UUID uuid : all) {
            String path = "players." + uuid;
            // A player who has only a join template gets quit "null", which load then skips.
            cfg.set(path + ".join", customJoin.getOrDefault(uuid, "null"));
            cfg.set(path + ".quit", customQuit.getOrDefault(uuid, "null"));
        }

        try {
            cfg.save(dataFile);
        } catch (IOException e) {
            // On failure the maps keep the change, so memory and file disagree until a later save
            // succeeds.
            plugin.getLogger().severe("Cannot save joindata.yml: " + e.getMessage());
        }
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    /** Returns the custom join template, or null if not set. */
    public String getCustomJoin(UUID uuid) { return customJoin.get(uuid); }

    /** Returns the custom quit template, or null if not set. */
    public String getCustomQuit(UUID uuid) { return customQuit.get(uuid); }

    public boolean hasCustomJoin(UUID uuid) { return customJoin.containsKey(uuid); }
    public boolean hasCustomQuit(UUID uuid) { return customQuit.containsKey(uuid); }

    // ── Setters ───────────────────────────────────────────────────────────────

    /**
     * Sets a custom join template.
     * Pass {@code null} to remove the custom message.
     */
    public void setCustomJoin(UUID uuid, String template) {
        // Passing null removes the entry. Every change writes the file immediately and
        // synchronously on the caller's thread.
        if (template == null) customJoin.remove(uuid);
        else customJoin.put(uuid, template);
        save();
    }

    public void setCustomQuit(UUID uuid, String template) {
        if (template == null) customQuit.remove(uuid);
        else customQuit.put(uuid, template);
        save();
    }

    public void resetPlayer(UUID uuid) {
        customJoin.remove(uuid);
        customQuit.remove(uuid);
        // Clears both templates and writes the file once, rather than once per side.
        save();
    }
}
