package ru.pritavel.plugin.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import ru.pritavel.plugin.BetterChat;

public class ChatListener implements Listener {

    private final BetterChat plugin;

    public ChatListener(BetterChat plugin) { this.plugin = plugin; }

    /**
     * Runs late and skips chat another plugin cancelled; the event is cancelled because
     * ChatManager delivers the message itself.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        event.setCancelled(true);
        plugin.getChatManager().handle(event.getPlayer(),
                PlainTextComponentSerializer.plainText().serialize(event.message()));
    }
}
