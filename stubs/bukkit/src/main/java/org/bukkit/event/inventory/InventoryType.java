// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): inventory kinds and slot kinds.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, FURNACE, WORKBENCH, CRAFTING, PLAYER, ANVIL, HOPPER;

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
