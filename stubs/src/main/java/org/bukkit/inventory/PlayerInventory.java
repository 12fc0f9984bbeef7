// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
}
