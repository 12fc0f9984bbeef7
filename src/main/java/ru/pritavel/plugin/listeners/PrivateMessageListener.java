/*
 * Intercepts the private-message commands before the server runs them. The text goes through
 * MessageProcessor.processPrivate once, and each side gets its own line from the sender or target
 * format. Both lines are built by ChatManager.compose with no hover and no click. A command whose
 * target is not online is still cancelled and answered with a not-found line.
 */
package ru.pritavel.plugin.listeners;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import ru.pritavel.plugin.BetterChat;
import ru.pritavel.plugin.managers.ChatManager;
import ru.pritavel.plugin.managers.ConfigManager;
import ru.pritavel.plugin.managers.MessageProcessor;

/**
 * Takes over /msg, /tell and /w. A command without a text is left to the server.
 */
public class PrivateMessageListener implements Listener {

    private static final Set<String> COMMANDS = Set.of("/msg", "/tell", "/w");

    private final BetterChat plugin;

    public PrivateMessageListener(BetterChat plugin) { this.plugin = plugin; }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // The limit of 3 keeps the text whole: "/msg Bob hi there" gives "/msg", "Bob" and "hi
        // there".
        String[] parts = event.getMessage().split("\\s+", 3);
        // Only the command word is lower-cased, so "/MSG" is taken too. A missing or blank text
        // returns before cancelling, which leaves the command to the server.
        if (parts.length < 3 || parts[2].isBlank() || !COMMANDS.contains(parts[0].toLowerCase())) return;
        event.setCancelled(true);

        Player sender = event.getPlayer();
        Player target = plugin.getServer().getPlayerExact(parts[1]);
        if (target == null) {
            sender.sendMessage(Component.text("Игрок не найден.").color(NamedTextColor.RED));
            return;
        }

        ConfigManager cfg = plugin.getConfigManager();
        ChatManager chat = plugin.getChatManager();
        // The same filtered component goes to both sides, so sender and target read the same
        // replacement.
        MessageProcessor.Result result = new MessageProcessor(plugin).processPrivate(sender, target, parts[2]);
        boolean nick = cfg.isPmNickPlaceholderEnabled();
        String senderName = nick ? chat.resolveName(sender) : sender.getName();
        String targetName = nick ? chat.resolveName(target) : target.getName();

        // Each format fills only its own name slot, {target_name} for the sender and {sender_name}
        // for the target.
        sender.sendMessage(chat.compose(cfg.getPmSenderFormat().replace("{target_name}", targetName),
                result.message(), null, null));
        target.sendMessage(chat.compose(cfg.getPmTargetFormat().replace("{sender_name}", senderName),
                result.message(), null, null));
        // The filter notice goes only to the sender, never to the target.
        if (result.wasFiltered() && cfg.isFilterNotify()) sender.sendMessage(cfg.getFilterNotifyMsg());
    }
}
