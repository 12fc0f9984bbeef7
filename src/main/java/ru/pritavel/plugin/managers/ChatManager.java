/*
 * Turns a player's raw chat text into one component and sends it to the players of the active
 * mode. Simple mode reaches everyone, while local mode sends to one world within a range unless
 * the text starts with the global trigger. The blank, length and cooldown rules run first and stop
 * the message silently, except for the cooldown notice. The text then has colour codes applied,
 * goes through MessageProcessor and UrlShortener, and is placed into the mode's § format by
 * compose. reload rebuilds the processor and shortener, and handle reads them on every call.
 */
package ru.pritavel.plugin.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

import ru.pritavel.plugin.BetterChat;

/**
 * Delivers chat in the configured mode: checks the chat rules, runs the message through
 * MessageProcessor and UrlShortener, and sends it in the mode's format.
 */
public class ChatManager {

    /**
     * Formats, hover texts and the parts around {message} are parsed with § colour codes.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final BetterChat plugin;
    // Chat events arrive on other threads, hence the concurrent map.
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();
    /**
     * Swapped by reload; a message already inside handle keeps the instance it read.
     */
    private MessageProcessor processor;
    private UrlShortener shortener;

    public ChatManager(BetterChat plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        processor = new MessageProcessor(plugin);
        shortener = new UrlShortener(plugin);
    }

    // ── Chat ──────────────────────────────────────────────────────────────────

    public void handle(Player player, String text) {
        ConfigManager cfg = plugin.getConfigManager();
        if (cfg.isBlockBlank() && text.isBlank()) return;
        // Length is measured on the raw text, trigger and colour codes included. With a minimum of
        // 3 and a maximum of 5, "ab" and "abcdef" are dropped without a word.
        if (text.length() < cfg.getMinMsgLength() || text.length() > cfg.getMaxMsgLength()) return;
        if (cfg.getCooldown() > 0) {
            long now = System.currentTimeMillis();
            // Example: a 60 s cooldown, last message at 1000 ms and now 31000 ms gives left = 1000
            // + 60000 − 31000 = 30000. A player with no stamp defaults to 0, so left is negative.
            long left = lastMessage.getOrDefault(player.getUniqueId(), 0L) + cfg.getCooldown() * 1000L - now;
            if (left > 0) {
                // Rounds up, so 30001 ms left shows 31 and a blocked player never reads 0.
                player.sendMessage(cfg.getCooldownMsg().replace("{seconds}", String.valueOf((left + 999) / 1000)));
                return;
            }
            // Stamped only when a message gets past the cooldown, so a blocked attempt does not
            // restart the wait.
            lastMessage.put(player.getUniqueId(), now);
        }

        String mode = "simple";
        if (cfg.getChatMode() == ConfigManager.ChatMode.LOCAL) {
            // The trigger is cut before colouring, so with a trigger of "!", "!всем" is sent as a
            // global "всем".
            mode = text.startsWith(cfg.getGlobalTrigger()) ? "global" : "local";
            if (mode.equals("global")) text = text.substring(cfg.getGlobalTrigger().length());
        }
        // Players without the permission keep & codes as literal text unless colours are on for
        // all.
        if (cfg.isColorForAll() || player.hasPermission("BetterChat.color.use")) text = cfg.c(text);

        MessageProcessor.Result result = processor.process(player, text);
        Component message = shortener.process(result.message());

        String name = resolveName(player);
        String format;
        String hover;
        String click;
        // A copy, so local mode can remove players without touching the server's collection.
        List<Player> recipients = new ArrayList<>(plugin.getServer().getOnlinePlayers());
        switch (mode) {
            case "global" -> {
                format = cfg.getGlobalFormat().replace("{prefix}", cfg.getGlobalPrefix())
                        .replace("{separator}", cfg.getGlobalSeparator());
                hover = cfg.getGlobalHoverText();
                click = cfg.isGlobalClickEnabled() ? cfg.getGlobalClickCommand() : null;
            }
            case "local" -> {
                format = cfg.getLocalFormat().replace("{separator}", cfg.getLocalSeparator());
                hover = cfg.getLocalHoverText();
                click = cfg.isLocalClickEnabled() ? cfg.getLocalClickCommand() : null;
                double range = cfg.getLocalRange();
                // Squared distances avoid a root: with a range of 10, a player 5,5 away gives 50 ≤
                // 100 and is kept, while one 20 away gives 400 > 100 and is dropped. The world
                // test comes first, and Bukkit's distanceSquared throws across worlds.
                recipients.removeIf(p -> !p.getWorld().equals(player.getWorld())
                        || p.getLocation().distanceSquared(player.getLocation()) > range * range);
            }
            default -> {
                format = cfg.getSimpleFormat();
                hover = cfg.getSimpleHoverText();
                click = cfg.isSimpleClickEnabled() ? cfg.getSimpleClickCommand() : null;
            }
        }

        // A click command needs the real name; the name shown may carry colours or a nick.
        Component line = compose(format.replace("{player_name}", name), message,
                LEGACY.deserialize(hover.replace("{player_name}", name)),
                click == null ? null : click.replace("{player_name}", player.getName()));
        for (Player p : recipients) p.sendMessage(line);
        if (result.wasFiltered() && cfg.isFilterNotify()) player.sendMessage(cfg.getFilterNotifyMsg());
        // The sender is always in range of itself, so a list holding only the sender means nobody
        // else heard.
        if (mode.equals("local") && recipients.stream().allMatch(player::equals))
            player.sendMessage(cfg.getNoRecipientsMsg());

        if (cfg.isLoggingEnabled()) {
            // The log uses the account name and the message as plain text, with the trigger
            // already removed.
            plugin.getLogger().info(cfg.getLogFormat().replace("{mode}", mode)
                    .replace("{player_name}", player.getName())
                    .replace("{message}", PlainTextComponentSerializer.plainText().serialize(message)));
        }
    }

    // ── Shared with private messages ──────────────────────────────────────────

    /** The player's name through the PlaceholderAPI name placeholder when that is on and present. */
    public String resolveName(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        // Needs both the switch and an enabled PlaceholderAPI; otherwise it falls back to the
        // account name.
        if (cfg.isPapiEnabled() && plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI"))
            return PlaceholderAPI.setPlaceholders(player, cfg.getNamePlaceholder());
        return player.getName();
    }

    /**
     * Places message at {message} of a § format, in the colour in force there. The text before it
     * carries hover and the click command; either may be null.
     */
    public Component compose(String format, Component message, Component hover, String click) {
        // The limit of 2 makes only the first {message} the slot. A format without one gives a
        // single part, so the message follows the whole format.
        String[] parts = format.split(Pattern.quote("{message}"), 2);
        Component before = LEGACY.deserialize(parts[0]);
        // The legacy parser gives one child per colour change, each with its whole style.
        List<Component> runs = before.children();
        // The last run's style is the colour in force just before the slot; with no children, the
        // root's own style is used.
        Style colour = runs.isEmpty() ? before.style() : runs.get(runs.size() - 1).style();
        // Only the text before the slot carries the hover and click, while the message and the
        // tail carry neither.
        before = before.hoverEvent(hover).clickEvent(click == null ? null : ClickEvent.suggestCommand(click));
        // An empty text styled with that colour wraps the message, so the message inherits the
        // colour without being changed.
        return Component.textOfChildren(before, Component.text("", colour).append(message),
                LEGACY.deserialize(parts.length > 1 ? parts[1] : ""));
    }
}
