package ru.pritavel.plugin.managers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.pritavel.plugin.BetterChat;

/**
 * Manages bad-word filtering from mat.yml and substitutions from replaced.yml.
 * To add a new word: append its (lowercase) stem to the mat: list in mat.yml.
 */
public class FilterManager {

    private final BetterChat plugin;
    private final List<String> badWords     = new ArrayList<>();
    private final List<String> replacements = new ArrayList<>();
    private final Random random = new Random();

    private File matFile;
    private FileConfiguration matConfig;

    public FilterManager(BetterChat plugin) {
        this.plugin = plugin;
        reload();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void reload() {
        // The lists are cleared first so that a reload replaces them instead of appending
        // duplicates.
        badWords.clear();
        replacements.clear();

        matFile = new File(plugin.getDataFolder(), "mat.yml");
        // A missing mat.yml gives an empty configuration, so the word list is simply empty.
        matConfig = YamlConfiguration.loadConfiguration(matFile);

        FileConfiguration repCfg = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "replaced.yml"));

        // Stems are stored lowercase to match containsBadWord, which expects input that is already
        // stripped and lowercased.
        for (String w : matConfig.getStringList("mat"))
            badWords.add(w.toLowerCase());

        replacements.addAll(repCfg.getStringList("replacements"));

        plugin.getLogger().info("FilterManager: " + badWords.size()
                + " bad words, " + replacements.size() + " replacements.");
    }

    // ── API ───────────────────────────────────────────────────────────────────

    /** Returns true if the stripped+lowercased message contains any bad-word stem. */
    public boolean containsBadWord(String strippedLower) {
        for (String b : badWords) {
            // This is a substring match, so a stem inside a longer word also counts.
            if (strippedLower.contains(b)) return true;
        }
        return false;
    }

    /** Returns a random replacement word, or "***" if none are configured. */
    public String randomReplacement() {
        return replacements.isEmpty() ? "***"
                : replacements.get(random.nextInt(replacements.size()));
    }

    /** Adds a new stem to mat.yml and saves. */
    public void addBadWord(String word) {
        String lower = word.toLowerCase();
        // A stem already present after lowercasing is ignored, and nothing is written.
        if (badWords.contains(lower)) return;
        badWords.add(lower);

        // The list is read back from matConfig so existing file entries are kept and the new stem
        // is appended.
        List<String> list = matConfig.getStringList("mat");
        list.add(lower);
        matConfig.set("mat", list);
        try {
            matConfig.save(matFile);
        } catch (Exception e) {
            // A failed save is only logged; the stem stays active in memory until the next reload.
            plugin.getLogger().warning("Cannot save mat.yml: " + e.getMessage());
        }
    }
}
