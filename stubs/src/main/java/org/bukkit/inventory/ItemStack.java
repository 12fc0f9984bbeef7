// Stand-in for Paper's API (stubs/): only the members BetterChat and the stand-in server use.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public Map<Enchantment, Integer> getEnchantments() { return Collections.unmodifiableMap(enchantments); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
    /**
     * Unlike Bukkit, this is null until meta is set, and then it is the same object rather than a
     * copy.
     */
    public ItemMeta getItemMeta() { return meta; }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta; return true; }
}
