package com.pelrira.locyitem.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemFactory {
    /**
     * Returns a copy of the stack holding one less, or air when it held only one.
     */
    public static ItemStack decreaseOne(ItemStack item) {
        if (item.getAmount() <= 1) {
            return new ItemStack(Material.AIR);
        }
        ItemStack result = item.clone();
        result.setAmount(item.getAmount() - 1);
        return result;
    }
}
