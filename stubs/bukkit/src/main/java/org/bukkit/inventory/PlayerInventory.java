// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): a player's inventory with armour.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    void setItemInOffHand(ItemStack item);
}
