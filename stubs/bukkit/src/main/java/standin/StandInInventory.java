// Stand-in for a Bukkit server: an inventory; reads give the live stacks, writes store copies.
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class StandInInventory implements Inventory {
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] slots;

    public StandInInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    /** The live stack, or null for an empty slot. */
    public ItemStack getItem(int index) {
        return slots[index];
    }

    /** Stores a copy; null or AIR empties the slot. */
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** The slots addItem fills (all of them here). */
    protected int storageSize() {
        return slots.length;
    }

    /**
     * Adds copies: first onto similar stacks below 64, then into empty slots. Returns what did not
     * fit, keyed by argument index (empty when everything fits).
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(item) && slots[s].getAmount() < 64) {
                    int moved = Math.min(remaining, 64 - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (slots[s] == null) {
                    int moved = Math.min(remaining, 64);
                    slots[s] = item.clone();
                    slots[s].setAmount(moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return type;
    }

    /** Yields every slot in order, null for empty ones. */
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots.clone()).iterator();
    }
}
