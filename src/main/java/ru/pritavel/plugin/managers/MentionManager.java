package ru.pritavel.plugin.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

import ru.pritavel.plugin.BetterChat;

/**
 * Finds online player names mentioned in a message and converts them to
 * highlighted Adventure Components.
 */
public class MentionManager {

    private final BetterChat plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public MentionManager(BetterChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Processes a message string and returns a Component with mention highlights.
     * Non-mention segments remain plain text Components.
     *
     * @param sender  the player who typed the message (not played the mention sound)
     * @param message the raw message string
     * @return Component with embedded mention components
     */
    public Component processMentions(Player sender, String message) {
        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();

        // Build a component by scanning the message for mentions
        Component result = Component.empty();
        String remaining = message;

        // Sort players by name length descending to match longer names first
        List<Player> sortedPlayers = new ArrayList<>(onlinePlayers);
        // Longest names come first, so a name that contains a shorter one claims its span before
        // the shorter name can match inside it. Vanished players are then removed unless the
        // sender is an operator, so they get neither a highlight nor a sound.
        sortedPlayers.sort((a, b) -> b.getName().length() - a.getName().length());

        // Filter out vanished players unless the sender is OP
        sortedPlayers.removeIf(p -> plugin.getVanishManager().isVanished(p) && !sender.isOp());

        // Track positions already replaced to avoid overlap
        List<int[]> replacements = new ArrayList<>(); // [startIndex, endIndex, playerIndex]
        Map<Integer, Player> indexToPlayer = new HashMap<>();
        int idx = 0;
        for (Player p : sortedPlayers) {
            // quote makes the name match literally. Matching ignores case and has no word
            // boundaries, so a name inside a longer word also matches.
            Pattern pattern = Pattern.compile(Pattern.quote(p.getName()), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                // Check no overlap with existing replacements
                boolean overlap = false;
                for (int[] r : replacements) {
                    // Half-open spans [start, end) overlap when each begins before the other ends.
                    if (matcher.start() < r[1] && matcher.end() > r[0]) {
                        overlap = true;
                        break;
                    }
                }
                if (!overlap) {
                    replacements.add(new int[]{matcher.start(), matcher.end(), idx});
                    // idx counts players, not matches, so every match for one player maps to the
                    // same entry.
                    indexToPlayer.put(idx, p);
                }
            }
            idx++;
        }

        if (replacements.isEmpty()) {
            // With no mention, the message stays a single text component and no sound is played.
            return Component.text(message);
        }

        // Sort by start position
        replacements.sort(Comparator.comparingInt(a -> a[0]));

        // Build the resulting component
        int pos = 0;
        Set<String> mentionedNames = new HashSet<>();
        String placeholderTemplate = plugin.getConfig().getString("mention.nick-placeholder", "%ColorSet_Nick%");

        for (int[] rep : replacements) {
            int start  = rep[0];
            int end    = rep[1];
            Player mentioned = indexToPlayer.get(rep[2]);

            // Plain text before mention
            if (pos < start) {
                result = result.append(Component.text(message.substring(pos, start)));
            }

            // Build per-mention placeholder using the colored-nick template
            String placeholder = placeholderTemplate.replace("%ColorSet_Nick%",
                    buildNickPlaceholder(mentioned, placeholderTemplate));
            Component mentionComp = buildMentionComponent(mentioned, placeholder);
            result = result.append(mentionComp);
            mentionedNames.add(mentioned.getName());
            pos = end;
        }

        // Remaining text after last mention
        if (pos < message.length()) {
            result = result.append(Component.text(message.substring(pos)));
        }

        // Play sound to mentioned players (except the sender)
        String soundName = plugin.getConfig().getString("mention.sound", "BLOCK_AMETHYST_BLOCK_HIT");
        float volume = (float) plugin.getConfig().getDouble("mention.sound-volume", 1.0);
        float pitch  = (float) plugin.getConfig().getDouble("mention.sound-pitch", 1.5);

        // Names are held in a set, so a player mentioned several times hears the sound once.
        for (String name : mentionedNames) {
            Player mentioned = Bukkit.getPlayerExact(name);
            if (mentioned != null && !mentioned.equals(sender)) {
                try {
                    Sound sound = Sound.valueOf(soundName);
                    mentioned.playSound(mentioned.getLocation(), sound, volume, pitch);
                } catch (IllegalArgumentException ignored) {
                    // An unknown sound name falls back to this default instead of skipping the
                    // sound.
                    mentioned.playSound(mentioned.getLocation(),
                            Sound.BLOCK_AMETHYST_BLOCK_HIT, volume, pitch);
                }
            }
        }

        return result;
    }

    /**
     * Builds a bold mention Component for a single player.
     */
    private Component buildMentionComponent(Player player, String placeholder) {
        // Expand the per-mention placeholder via PAPI, or fall back to the plain name
        String displayText;
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            displayText = PlaceholderAPI.setPlaceholders(player, placeholder);
        } else {
            displayText = player.getName();
        }

        // Apply MiniMessage formatting
        try {
            // The PlaceholderAPI result is parsed as MiniMessage. If parsing throws, the plain
            // name is shown in bold yellow instead.
            Component mentionComp = miniMessage.deserialize(displayText);
            return mentionComp.decorate(TextDecoration.BOLD);
        } catch (Exception e) {
            return Component.text(player.getName())
                    .color(NamedTextColor.YELLOW)
                    .decorate(TextDecoration.BOLD);
        }
    }

    /**
     * Builds the nick placeholder text for a player (handles custom nick via PAPI).
     */
    private String buildNickPlaceholder(Player player, String template) {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return PlaceholderAPI.setPlaceholders(player, template);
        }
        return player.getName();
    }

    /**
     * Checks whether a message contains any mention of an online player.
     */
    public boolean hasMention(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // This is a plain case-insensitive substring check. Unlike processMentions, it does
            // not skip vanished players.
            if (message.toLowerCase().contains(p.getName().toLowerCase())) return true;
        }
        return false;
    }
}
