// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
    /** Legacy text: § codes take effect. */
    void sendMessage(String message);
    boolean hasPermission(String permission);
    boolean isOp();
}
