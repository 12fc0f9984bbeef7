// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    boolean isOnline();
}
