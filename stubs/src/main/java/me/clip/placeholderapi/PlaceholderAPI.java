// Stand-in for PlaceholderAPI (stubs/): setPlaceholders with the two player placeholders it serves
// here; any other placeholder is left as it is, as PlaceholderAPI does without that expansion.
package me.clip.placeholderapi;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName())
                .replace("%player_displayname%", LegacyComponentSerializer.legacySection().serialize(player.displayName()));
    }
}
