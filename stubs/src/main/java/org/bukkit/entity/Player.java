// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

public interface Player extends CommandSender, OfflinePlayer {
    Component displayName();
    Location getLocation();
    World getWorld();
    PlayerInventory getInventory();
    int getLevel();
    int getPing();
    void playSound(Location location, Sound sound, float volume, float pitch);
    boolean hasMetadata(String key);
    List<MetadataValue> getMetadata(String key);
}
