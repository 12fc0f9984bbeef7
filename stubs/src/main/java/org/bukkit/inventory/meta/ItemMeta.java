// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    boolean hasDisplayName();
    Component displayName();
}
