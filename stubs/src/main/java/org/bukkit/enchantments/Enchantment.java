// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }
}
