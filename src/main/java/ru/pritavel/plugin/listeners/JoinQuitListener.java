/*
 * Builds join and quit lines with JoinMessageManager and sends them to the online players,
 * optionally in place of the server's own lines. A join only schedules a task, and the online and
 * vanish checks run when that task fires. So a player who leaves or vanishes during the delay is
 * never announced. A quit is handled inside the event, and the quitter is left out of the
 * recipients by reference.
 */
package ru.pritavel.plugin.listeners;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.pritavel.plugin.BetterChat;
import ru.pritavel.plugin.managers.JoinMessageManager;

/**
 * Announces joins after join-message-delay ticks and quits at once; vanished players are not
 * announced. A fresh JoinMessageManager each time, so PlaceholderAPI's presence is read anew.
 */
public class JoinQuitListener implements Listener {

    private final BetterChat plugin;

    public JoinQuitListener(BetterChat plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Setting null removes the server's own join line; with the switch off, both lines are
        // shown.
        if (plugin.getConfigManager().isCancelVanillaMessages()) event.joinMessage(null);
        Player player = event.getPlayer();
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Re-checked after the delay, because the player object is captured at join time and
            // may have gone offline since.
            if (!player.isOnline() || plugin.getVanishManager().isVanished(player)) return;
            Component msg = new JoinMessageManager(plugin).getJoinMessage(player);
            for (Player p : plugin.getServer().getOnlinePlayers()) p.sendMessage(msg);
        }, plugin.getConfigManager().getJoinDelay());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.getConfigManager().isCancelVanillaMessages()) event.quitMessage(null);
        Player player = event.getPlayer();
        if (plugin.getVanishManager().isVanished(player)) return;
        Component msg = new JoinMessageManager(plugin).getQuitMessage(player);
        // The quitting player is skipped by identity, so only the others get the line.
        for (Player p : plugin.getServer().getOnlinePlayers()) if (p != player) p.sendMessage(msg);
    }
}
