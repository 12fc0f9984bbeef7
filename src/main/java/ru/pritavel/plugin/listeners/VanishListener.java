package ru.pritavel.plugin.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.pritavel.plugin.BetterChat;
import ru.pritavel.plugin.managers.VanishManager;

/**
 * Keeps VanishManager in step on join and quit rather than at its next sync.
 */
public class VanishListener implements Listener {

    private final BetterChat plugin;

    public VanishListener(BetterChat plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        VanishManager vm = plugin.getVanishManager();
        // isVanished reads the "vanished" metadata another plugin set.
        if (vm.isVanished(event.getPlayer())) vm.setVanished(event.getPlayer().getUniqueId());
    }

    /** MONITOR, so JoinQuitListener's quit check still sees a vanished player as vanished. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        plugin.getVanishManager().setVisible(event.getPlayer().getUniqueId());
    }
}
