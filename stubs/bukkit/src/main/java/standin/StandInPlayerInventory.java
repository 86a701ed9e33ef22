// Stand-in for a Bukkit server: a player's inventory, 41 slots (0-35 storage, 36-39 armour, 40 off hand).
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    StandInPlayerInventory(String title) {
        super(InventoryType.PLAYER, 41, title);
    }

    protected int storageSize() {
        return 36;
    }

    /** Slots 36-39 (boots, leggings, chestplate, helmet), live, null when empty. */
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        System.arraycopy(slots, 36, armor, 0, 4);
        return armor;
    }

    /** Stores copies of up to 4 stacks into slots 36-39. */
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, items != null && i < items.length ? items[i] : null);
        }
    }

    /** Stores a copy in slot 40 (null or AIR empties it). */
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }
}
