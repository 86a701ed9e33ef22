/*
 * Listens for inventory clicks on an anvil's result slot and, when the result item's display name
 * is recognised by Control.getByItemName, rewrites that name before the player takes it. Events
 * already cancelled, other inventories, other slots and items without meta are all ignored.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.util.Control;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.meta.ItemMeta;

public class AnvilProtect implements Listener {

    /**
     * MONITOR priority runs after the other handlers, so the cancelled check below sees their
     * final decision.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAnvilUse(InventoryClickEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (!(e.getInventory().getType() == InventoryType.ANVIL)) {
            return;
        }
        if (!(e.getSlotType() == InventoryType.SlotType.RESULT)) {
            return;
        }
        if (e.getCurrentItem() == null) {
            return;
        }
        ItemMeta meta = e.getCurrentItem().getItemMeta();
        if (meta == null) {
            return;
        }
        if (Control.getByItemName(meta.getDisplayName()) != null) {
            String name = meta.getDisplayName();
            // Swapping the formatting sign for an ampersand turns a name like "§cBlade" into
            // "&cBlade", so it shows as plain text instead of coloured.
            name = name.replace("§", "&");
            meta.setDisplayName(name);
            e.getCurrentItem().setItemMeta(meta);
        }
    }
}
