// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private boolean cancelled;

    /**
     * rawSlot numbers the view's slots: the top inventory's first, then the clicker's own storage
     * (slots 9-35, then the hotbar 0-8); below 0 is a click outside the window.
     */
    public InventoryClickEvent(HumanEntity whoClicked, Inventory top, InventoryType.SlotType slotType, int rawSlot) {
        this.whoClicked = whoClicked;
        this.inventory = top;
        this.slotType = slotType;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return inventory;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    /** The slot's index in the clicked inventory. */
    public int getSlot() {
        if (rawSlot < inventory.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - inventory.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    /** The top inventory, the clicker's own inventory, or null for a click outside. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < inventory.getSize() ? inventory : whoClicked.getInventory();
    }

    /** The clicked slot's item as it is in the inventory (live), or null. */
    public ItemStack getCurrentItem() {
        return getClickedInventory() == null ? null : getClickedInventory().getItem(getSlot());
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
