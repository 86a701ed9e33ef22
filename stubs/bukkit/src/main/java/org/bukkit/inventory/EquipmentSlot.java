// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlot): a hand or an armour slot.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
