// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit;

/** A few materials, enough to hold something in hand; the real enum lists every block and item. */
public enum Material {
    AIR(0), STONE(64), COBBLESTONE(64), DIAMOND(64), ENDER_PEARL(16), BOW(1), DIAMOND_SWORD(1), IRON_CHESTPLATE(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
}
