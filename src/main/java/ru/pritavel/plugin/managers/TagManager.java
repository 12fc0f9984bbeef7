/*
 * Maps a whole chat word such as "item" or "ping", case-insensitively, to a styled component
 * describing the sender or server. isTag checks membership in a fixed set; resolveTag then checks
 * tags.<name>.enabled in the plugin config, defaulting to true, and returns null when the tag is
 * off so the caller leaves the word as typed. Most tags render as italic aqua text; item and cords
 * add hover or click events and premium is a gradient link. Config values are read on every call
 * rather than cached.
 */
package ru.pritavel.plugin.managers;

import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.pritavel.plugin.BetterChat;

public class TagManager {

    /**
     * Entries are lowercase because isTag lowercases the word; a new tag needs an entry here and a
     * case in resolveTag.
     */
    private static final Set<String> TAGS = Set.of(
            "item", "online", "random", "premium", "cords", "exp", "ping"
    );

    private final BetterChat plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    private final Random random = new Random();

    public TagManager(BetterChat plugin) { this.plugin = plugin; }

    /**
     * Empty because nothing is cached; settings are read from the config on each resolve.
     */
    public void reload() {}

    public boolean isTag(String word) {
        return TAGS.contains(word.toLowerCase());
    }

    public Component resolveTag(Player player, String tag) {
        FileConfiguration cfg = plugin.getConfig();
        // A word outside the switch falls to default and yields null, same as a disabled tag.
        return switch (tag.toLowerCase()) {
            case "item"    -> cfg.getBoolean("tags.item.enabled", true)    ? itemTag(player)  : null;
            case "online"  -> cfg.getBoolean("tags.online.enabled", true)  ? onlineTag()      : null;
            case "random"  -> cfg.getBoolean("tags.random.enabled", true)  ? randomTag()      : null;
            case "premium" -> cfg.getBoolean("tags.premium.enabled", true) ? premiumTag()     : null;
            case "cords"   -> cfg.getBoolean("tags.cords.enabled", true)   ? cordsTag(player) : null;
            case "exp"     -> cfg.getBoolean("tags.exp.enabled", true)     ? expTag(player)   : null;
            case "ping"    -> cfg.getBoolean("tags.ping.enabled", true)    ? pingTag(player)  : null;
            default -> null;
        };
    }

    // ── Item ──────────────────────────────────────────────────────────────────

    private Component itemTag(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        // An empty main hand renders a fixed italic aqua label instead of an item.
        if (item == null || item.getType() == Material.AIR) {
            return italic(Component.text("(пусто)").color(NamedTextColor.AQUA));
        }

        ItemMeta meta = item.getItemMeta();
        // A custom display name is flattened to plain text, dropping its styling; otherwise the
        // material is prettified, e.g. DIAMOND_SWORD becomes "Diamond Sword".
        String name = (meta != null && meta.hasDisplayName())
                ? PlainTextComponentSerializer.plainText().serialize(meta.displayName())
                : fmtMat(item.getType().name());

        // The amount appears only for stackable items above one, e.g. 32 cobblestone gives label
        // "Cobblestone 32 шт." plus a count line in the hover.
        boolean stack = item.getMaxStackSize() > 1;
        int amount = item.getAmount();

        Component hover = Component.text(name).color(NamedTextColor.GOLD);

        if (!item.getEnchantments().isEmpty()) {
            for (Map.Entry<Enchantment, Integer> e : item.getEnchantments().entrySet()) {
                // Uses the enchantment key's path, e.g. "fire_aspect" level 2 becomes "Fire Aspect
                // II", one gray line per enchantment.
                hover = hover.appendNewline()
                        .append(Component.text(fmtMat(e.getKey().getKey().getKey()) + " " + roman(e.getValue()))
                                .color(NamedTextColor.GRAY));
            }
        }
        if (stack && amount > 1) {
            hover = hover.appendNewline()
                    .append(Component.text("Количество: " + amount).color(NamedTextColor.GRAY));
        }

        String label = (stack && amount > 1) ? name + " " + amount + " шт." : name;
        return italic(Component.text(label).color(NamedTextColor.AQUA)
                .hoverEvent(HoverEvent.showText(hover)));
    }

    // ── Online ────────────────────────────────────────────────────────────────

    private Component onlineTag() {
        return italic(Component.text(String.valueOf(Bukkit.getOnlinePlayers().size()))
                .color(NamedTextColor.AQUA));
    }

    // ── Random ────────────────────────────────────────────────────────────────

    private Component randomTag() {
        FileConfiguration cfg = plugin.getConfig();
        int min = cfg.getInt("tags.random.min", 0);
        int max = cfg.getInt("tags.random.max", 64);
        String pre = cfg.getString("tags.random.prefix", "Рандомное число: ");
        // nextInt(max - min + 1) makes both ends inclusive: with defaults 0 and 64 the result is 0
        // to 64; it requires max >= min, as nextInt throws on a bound below one.
        return italic(Component.text(pre + (min + random.nextInt(max - min + 1)))
                .color(NamedTextColor.AQUA));
    }

    // ── Premium ───────────────────────────────────────────────────────────────

    private Component premiumTag() {
        // Clicking the gradient label opens the configured donate-link, and hovering shows the
        // configured text in yellow.
        String link = plugin.getConfig().getString("tags.premium.donate-link", "https://example.com");
        String hover = plugin.getConfig().getString("tags.premium.hover-text", "Купите Premium!");
        return mm.deserialize("<gradient:#3d7a3d:#a8e063><i>Premium</i></gradient>")
                .hoverEvent(HoverEvent.showText(Component.text(hover).color(NamedTextColor.YELLOW)))
                .clickEvent(ClickEvent.openUrl(link));
    }

    // ── Cords ─────────────────────────────────────────────────────────────────

    private Component cordsTag(Player player) {
        // Block coordinates are whole numbers; the click copies "x y z" without the brackets shown
        // in chat.
        int x = player.getLocation().getBlockX();
        int y = player.getLocation().getBlockY();
        int z = player.getLocation().getBlockZ();
        String s = x + " " + y + " " + z;
        return italic(Component.text("[" + s + "]").color(NamedTextColor.AQUA)
                .hoverEvent(HoverEvent.showText(Component.text("Нажми чтобы скопировать").color(NamedTextColor.GRAY)))
                .clickEvent(ClickEvent.copyToClipboard(s)));
    }

    // ── Exp ───────────────────────────────────────────────────────────────────

    private Component expTag(Player player) {
        String pre = plugin.getConfig().getString("tags.exp.prefix", "Опыт: ");
        return italic(Component.text(pre + player.getLevel()).color(NamedTextColor.AQUA));
    }

    // ── Ping ──────────────────────────────────────────────────────────────────

    private Component pingTag(Player player) {
        String pre = plugin.getConfig().getString("tags.ping.prefix", "Пинг: ");
        String suf = plugin.getConfig().getString("tags.ping.suffix", "мс");
        // Renders prefix, the player's current ping value and suffix, all configurable.
        return italic(Component.text(pre + player.getPing() + suf).color(NamedTextColor.AQUA));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private Component italic(Component c) { return c.decorate(TextDecoration.ITALIC); }

    /**
     * Splits on underscores and capitalises each part with the rest lowercased, joined by spaces.
     */
    private String fmtMat(String s) {
        StringBuilder sb = new StringBuilder();
        for (String p : s.split("_")) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Only levels 1 to 5 become numerals; any other level is printed as digits, e.g. 10 gives
     * "10".
     */
    private String roman(int n) {
        return switch (n) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III";
            case 4 -> "IV"; case 5 -> "V"; default -> String.valueOf(n);
        };
    }
}
