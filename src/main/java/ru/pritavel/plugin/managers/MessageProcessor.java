/*
 * Turns a raw chat string into one Adventure component by splitting it into whitespace and
 * non-whitespace tokens, then running a filter pass, a tag pass and a mention pass over them in
 * that order. Each pass replaces a token's component and marks it done, and later passes skip done
 * tokens, so a filtered word can never become a tag or a mention. The mention pass also plays a
 * sound to each mentioned player. assemble then joins replacements and untouched raw text back in
 * their original order.
 */
package ru.pritavel.plugin.managers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

import ru.pritavel.plugin.BetterChat;

public class MessageProcessor {

    private final BetterChat plugin;
    private final FilterManager filter;
    private final TagManager tags;
    private final ConfigManager cfg;

    public MessageProcessor(BetterChat plugin) {
        this.plugin = plugin;
        this.filter = plugin.getFilterManager();
        this.tags = plugin.getTagManager();
        this.cfg = plugin.getConfigManager();
    }

    /**
     * mentioned is the mutable HashSet built by applyMentions, so callers and processPrivate may
     * add to it.
     */
    public record Result(Component message, boolean wasFiltered, Set<Player> mentioned) {}

    public Result process(Player sender, String raw) {
        List<Token> tokens = tokenise(raw);

        boolean filtered = applyFilter(tokens);
        // Tags need their own permission and run after the filter, so a word already replaced as
        // bad stays replaced.
        if (sender.hasPermission("BetterChat.tag.use")) applyTags(sender, tokens);
        Set<Player> mentioned = applyMentions(sender, tokens);

        return new Result(assemble(tokens), filtered, mentioned);
    }

    public Result processPrivate(Player sender, Player recipient, String raw) {
        List<Token> tokens = tokenise(raw);
        boolean filtered = applyFilter(tokens);
        Set<Player> mentioned = applyMentions(sender, tokens);
        // The recipient is added after applyMentions has played its sounds, so they are not pinged
        // by this call unless their name also appears in the text.
        if (recipient != null) mentioned.add(recipient);
        return new Result(assemble(tokens), filtered, mentioned);
    }

    private List<Token> tokenise(String raw) {
        List<Token> list = new ArrayList<>();
        // Each match is a maximal run of either non-whitespace or whitespace, so the tokens
        // concatenate back to raw exactly; e.g. "hi  bob" gives "hi", "  ", "bob".
        Matcher m = Pattern.compile("[\\S]+|[\\s]+").matcher(raw);
        while (m.find()) list.add(new Token(m.group()));
        return list;
    }

    private boolean applyFilter(List<Token> tokens) {
        if (!cfg.isFilterEnabled()) return false;
        boolean any = false;
        for (Token t : tokens) {
            if (t.done || t.raw.isBlank()) continue;
            // Lowercases and drops everything but Cyrillic, Latin letters and digits, so "B.a-d!"
            // is looked up as "bad"; a hit replaces the whole token, punctuation included.
            String stripped = t.raw.toLowerCase().replaceAll("[^а-яёa-z0-9]", "");
            if (filter.containsBadWord(stripped)) {
                t.comp = Component.text(filter.randomReplacement()).decorate(TextDecoration.ITALIC);
                t.done = true;
                any = true;
            }
        }
        return any;
    }

    private void applyTags(Player player, List<Token> tokens) {
        for (Token t : tokens) {
            if (t.done || t.raw.isBlank()) continue;
            if (!tags.isTag(t.raw)) continue;
            Component c = tags.resolveTag(player, t.raw);
            if (c != null) { t.comp = c; t.done = true; }
        }
    }

    private Set<Player> applyMentions(Player sender, List<Token> tokens) {
        // Without permission nothing is highlighted and no sound plays.
        if (!sender.hasPermission("BetterChat.mention.use")) return new HashSet<>();

        Set<Player> pinged = new HashSet<>();
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Longest names first so a short name doesn't claim a token meant for a longer one
        online.sort((a, b) -> b.getName().length() - a.getName().length());
        // Vanished players are neither highlighted nor pinged, unless the sender is an operator.
        online.removeIf(p -> plugin.getVanishManager().isVanished(p) && !sender.isOp());

        for (Player target : online) {
            for (Token t : tokens) {
                if (t.done || t.raw.isBlank()) continue;
                // Keeps letters, digits and underscore, so "@Steve," matches the name Steve
                // case-insensitively; every matching token is highlighted, but the set holds each
                // player once.
                String stripped = t.raw.replaceAll("[^а-яёА-ЯЁa-zA-Z0-9_]", "");
                if (stripped.equalsIgnoreCase(target.getName())) {
                    t.comp = buildNick(target);
                    t.done = true;
                    pinged.add(target);
                }
            }
        }

        String soundName = cfg.getMentionSound();
        float vol = cfg.getMentionVolume();
        float pitch = cfg.getMentionPitch();
        for (Player p : pinged) {
            try {
                // Sound.valueOf throws IllegalArgumentException for an unknown name, so a
                // misconfigured sound falls back to the amethyst hit.
                p.playSound(p.getLocation(), Sound.valueOf(soundName), vol, pitch);
            } catch (IllegalArgumentException e) {
                p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_HIT, vol, pitch);
            }
        }
        return pinged;
    }

    private Component buildNick(Player player) {
        String placeholder = cfg.getMentionNick();
        String resolved;
        // With PlaceholderAPI enabled the configured mention-nick string has placeholders filled
        // for the mentioned player; otherwise only the plain name is shown, and either way §
        // colour codes are parsed.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            resolved = PlaceholderAPI.setPlaceholders(player, placeholder);
        } else {
            resolved = player.getName();
        }
        return LegacyComponentSerializer.legacySection().deserialize(resolved);
    }

    private Component assemble(List<Token> tokens) {
        Component out = Component.empty();
        for (Token t : tokens) {
            // Tokens no pass replaced are emitted as plain text, which keeps the original spacing.
            out = out.append(t.comp != null ? t.comp : Component.text(t.raw));
        }
        return out;
    }

    /**
     * comp stays null until a pass replaces the token; done stops any later pass from overwriting
     * it.
     */
    private static class Token {
        final String raw;
        Component comp;
        boolean done = false;
        Token(String raw) { this.raw = raw; }
    }
}
