package ru.pritavel.plugin.managers;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

import ru.pritavel.plugin.BetterChat;

/**
 * Generates join and quit messages as Adventure Components.
 *
 * Nick modes (join-quit.nick-mode):
 *
 *   auto  (default)
 *     PAPI installed  → the configured nick token is expanded through PAPI for the player.
 *     PAPI missing    → the plain username is used.
 *
 *   token
 *     Always embed the configured nick token.
 *
 *   plain
 *     Always use the real username.
 */
public class JoinMessageManager {

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    private final BetterChat plugin;

    /** Cached at reload() — true if PlaceholderAPI is enabled. */
    private boolean papiAvailable;

    public JoinMessageManager(BetterChat plugin) {
        this.plugin = plugin;
        reload();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void reload() {
        // Checked only here. If PlaceholderAPI is enabled or disabled later, the old value applies
        // until the next reload.
        papiAvailable = plugin.getServer().getPluginManager()
                .isPluginEnabled("PlaceholderAPI");
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Returns the Component to broadcast as the join message for {@code player}. */
    public Component getJoinMessage(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        String template   = resolveTemplate(player, true);
        Component msg     = buildMessage(template, player);

        if (cfg.isJoinQuitPrefixEnabled()) {
            return LEGACY.deserialize(cfg.getJoinPrefix() + " ").append(msg);
        }
        return msg;
    }

    /** Returns the Component to broadcast as the quit message for {@code player}. */
    public Component getQuitMessage(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        String template   = resolveTemplate(player, false);
        Component msg     = buildMessage(template, player);

        if (cfg.isJoinQuitPrefixEnabled()) {
            return LEGACY.deserialize(cfg.getQuitPrefix() + " ").append(msg);
        }
        return msg;
    }

    /**
     * Replaces the magic {@code *} placeholder with the configured join/quit nick token.
     */
    public String buildTemplate(String raw, Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        // Every occurrence of the placeholder is replaced. In plain mode, for example, "* joined"
        // becomes "%player% joined".
        return raw.replace(cfg.getJoinQuitNickPlaceholder(), resolvedNickToken());
    }

    /**
     * Returns true if the colorless length of {@code raw} (with the nick placeholder removed)
     * exceeds max-message-length.
     */
    public boolean isMessageTooLong(String raw) {
        ConfigManager cfg = plugin.getConfigManager();
        // Only &0-9, &a-f, &k-o and &r pairs are removed before counting; any other character
        // counts toward the limit.
        String stripped   = raw.replace(cfg.getJoinQuitNickPlaceholder(), "")
                .replaceAll("(?i)&[0-9a-fk-or]", "");
        return stripped.length() > cfg.getJoinQuitMaxLength();
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private String resolveTemplate(Player player, boolean join) {
        ConfigManager cfg = plugin.getConfigManager();
        JoinDataManager dm = plugin.getJoinDataManager();
        // A stored custom message is used only while the player holds this permission; without it
        // the default is shown, though the stored text is kept.
        boolean hasPremium = player.hasPermission("BetterChat.join.use");

        if (join) {
            // Custom templates are returned as stored; {nick} is substituted only in the defaults.
            return hasPremium && dm.hasCustomJoin(player.getUniqueId())
                    ? dm.getCustomJoin(player.getUniqueId())
                    : cfg.getDefaultJoin().replace("{nick}", resolvedNickToken());
        } else {
            return hasPremium && dm.hasCustomQuit(player.getUniqueId())
                    ? dm.getCustomQuit(player.getUniqueId())
                    : cfg.getDefaultQuit().replace("{nick}", resolvedNickToken());
        }
    }

    /**
     * Builds a Component from template, expanding %player% and the nick token.
     *
     * The nick token may be multi-word (e.g. "%hexnicks_nick_prefix% %hexnicks_nick%"),
     * so it cannot be deserialized as a single Component.  Instead the template is split
     * around the token position, the token is expanded individually, and the last colour
     * code before it is re-applied to the text after it so styling continues seamlessly.
     */
    private Component buildMessage(String template, Player player) {
        // %player% is replaced first. In plain mode the nick token is already gone, so the split
        // path below is not taken.
        template = template.replace("%player%", player.getName());

        String nickToken   = resolvedNickToken();

        // Only the first occurrence of the token is split out on this path; later ones remain in
        // "after" and are expanded with it.
        int nickPos = template.indexOf(nickToken);
        if (nickPos >= 0 && papiAvailable) {
            // split around nick token so it can span multiple placeholders / colours
            String before = template.substring(0, nickPos);
            String after  = template.substring(nickPos + nickToken.length());
            // The other placeholders around the nick are expanded as on the one-pass path below.
            try {
                before = PlaceholderAPI.setPlaceholders(player, before);
                after  = PlaceholderAPI.setPlaceholders(player, after);
            } catch (Throwable ignored) {}

            // best-effort: grab the last colour code from "before" to re-apply after the nick
            String lastColour = extractLastColourCode(convertAmpersand(before));

            String expandedNick;
            try {
                // Any failure from PlaceholderAPI, including errors beyond exceptions, falls back
                // to the username.
                expandedNick = PlaceholderAPI.setPlaceholders(player, nickToken);
            } catch (Throwable t) {
                expandedNick = player.getName();
            }

            Component beforeComp = LEGACY.deserialize(convertAmpersand(before));
            // The expanded nick is parsed without & conversion, so only § codes in it take effect.
            Component nickComp   = LEGACY.deserialize(expandedNick);
            // prefix "after" with last colour so it inherits the same styling
            Component afterComp  = LEGACY.deserialize(lastColour + convertAmpersand(after));

            return beforeComp.append(nickComp).append(afterComp);
        }

        // Fallback: one pass is fine here (nick token not present, or PAPI absent)
        if (papiAvailable) {
            // If PlaceholderAPI fails here, the template is used unexpanded and the message is
            // still built.
            try { template = PlaceholderAPI.setPlaceholders(player, template); }
            catch (Throwable ignored) {}
        }
        return LEGACY.deserialize(convertAmpersand(template));
    }

    /**
     * Scans {@code text} right-to-left for the last § + colour-code pair.
     * Returns it (e.g. "§b") or empty string if none found.
     */
    private String extractLastColourCode(String text) {
        // The scan starts one before the end so charAt(i + 1) stays in range, which means a
        // trailing lone § is ignored. Format codes k-o are skipped, so only a colour or a reset
        // carries over. For example, "§a§lHi " gives "§a".
        for (int i = text.length() - 2; i >= 0; i--) {
            if (text.charAt(i) == '§') {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if ("0123456789abcdefr".indexOf(code) >= 0) {
                    return "§" + code;
                }
            }
        }
        return "";
    }

    /**
     * Returns the raw token string to embed in a message for the current nick mode:
     * <ul>
     *   <li>auto  — PAPI token if PAPI present, plain %player% otherwise</li>
     *   <li>token — always the configured nick-token</li>
     *   <li>plain — always %player%</li>
     * </ul>
     */
    private String resolvedNickToken() {
        ConfigManager cfg = plugin.getConfigManager();
        // Any unrecognised mode falls through to the auto branch.
        switch (cfg.getJoinQuitNickMode().toLowerCase()) {
            case "token": return cfg.getJoinQuitNickToken();
            case "plain": return "%player%";
            default:      return papiAvailable ? cfg.getJoinQuitNickToken() : "%player%";
        }
    }

    /**
     * Converts & colour codes to Minecraft § legacy codes so the
     * LegacyComponentSerializer can parse them.
     */
    private String convertAmpersand(String text) {
        // Text without & is returned as is, with no copy made.
        if (!text.contains("&")) return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                // x is accepted so sequences such as &x&f&f... convert too. An & before any other
                // character is kept literally.
                if ("0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(next) >= 0) {
                    sb.append('§').append(next);
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
