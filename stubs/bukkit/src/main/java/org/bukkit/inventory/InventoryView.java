// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): an open inventory window.
package org.bukkit.inventory;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
}
