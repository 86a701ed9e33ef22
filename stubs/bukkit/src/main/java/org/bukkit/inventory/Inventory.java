// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    /** The item in the slot (live), or null when empty. */
    ItemStack getItem(int index);

    /** Stores a copy of the item; null clears the slot. */
    void setItem(int index, ItemStack item);

    /** Stores copies; returns the leftovers by argument index, empty when everything fits. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    String getTitle();

    InventoryType getType();
}
