// Stand-in server (stubs/): a player on the stand-in server, driven from its console lines.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

public class StandInPlayer implements Player, PlayerInventory {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    /** Permissions given or taken on joining (lower case); the others follow plugin.yml's defaults. */
    private final Map<String, Boolean> permissions = new HashMap<>();
    /** Every message this player received, in order. */
    public final List<Component> received = new ArrayList<>();
    Location location;
    ItemStack hand = new ItemStack(Material.AIR, 1);
    Component displayName;
    int level, ping;

    StandInPlayer(StandInServer server, String name, boolean op, Map<String, Boolean> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.uuidOf(name);
        this.op = op;
        this.permissions.putAll(permissions);
        this.displayName = Component.text(name);
        // Every player starts at 0.5, 64, 0.5 in a world named world, not at a spawn the server
        // picks.
        this.location = new Location(server.world("world"), 0.5, 64, 0.5);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOp() { return op; }
    @Override public boolean hasPlayedBefore() { return server.hasPlayedBefore(name); }
    @Override public boolean isOnline() { return server.getPlayerExact(name) == this; }
    @Override public Component displayName() { return displayName; }
    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return location.getWorld(); }
    /**
     * The player serves as its own inventory, which holds only the main-hand item.
     */
    @Override public PlayerInventory getInventory() { return this; }
    @Override public ItemStack getItemInMainHand() { return hand; }
    @Override public int getLevel() { return level; }
    @Override public int getPing() { return ping; }

    @Override
    public boolean hasPermission(String permission) {
        Boolean given = permissions.get(permission.toLowerCase());
        return given != null ? given : server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(Component message) {
        // Nothing goes to a client: the message is kept in received and printed after the player's
        // name.
        received.add(message);
        server.print("[" + name + "] " + StandInServer.show(message));
    }

    @Override
    public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // The location is ignored; the sound is only printed.
        server.print("[" + name + "] sound " + sound + " volume " + volume + " pitch " + pitch);
    }

    /** The only metadata kept here is "vanished", set from the console as a vanish plug-in would. */
    @Override
    public boolean hasMetadata(String key) { return key.equals("vanished") && server.isVanishedMeta(uuid); }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return hasMetadata(key) ? List.of(() -> true) : List.of();
    }
}
