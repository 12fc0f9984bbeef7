/*
 * Decides whether a player counts as vanished by combining a local UUID set with the boolean
 * "vanished" metadata other plugins attach to players. isVanished is true if either source says
 * so. A repeating task started in the constructor rewrites the set from that metadata for online
 * players.
 */
package ru.pritavel.plugin.managers;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class VanishManager {

    private static final String META_KEY = "vanished";
    /**
     * Backed by a ConcurrentHashMap, so it may be read and changed from different threads.
     */
    private final Set<UUID> vanishedPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public VanishManager(Plugin plugin) {
        // Periodically mirror other plugins' "vanished" metadata into the local set
        Bukkit.getScheduler().runTaskTimer(plugin, this::syncAll, 20L, 10L);
    }

    public void setVanished(UUID uuid) { vanishedPlayers.add(uuid); }
    public void setVisible(UUID uuid)  { vanishedPlayers.remove(uuid); }

    public boolean isVanished(Player player) {
        if (player == null) return false;
        if (vanishedPlayers.contains(player.getUniqueId())) return true;
        // Any true value among the metadata entries counts as vanished.
        return player.hasMetadata(META_KEY) &&
                player.getMetadata(META_KEY).stream().anyMatch(m -> m.asBoolean());
    }

    private void syncAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            boolean meta = p.hasMetadata(META_KEY) &&
                    p.getMetadata(META_KEY).stream().anyMatch(m -> m.asBoolean());
            if (meta) vanishedPlayers.add(p.getUniqueId());
            else vanishedPlayers.remove(p.getUniqueId());
        }
    }
}
