// Stand-in for a Bukkit server: an item entity lying in the world.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import java.util.UUID;

public class StandInItem extends StandInEntity implements Item {
    private final ItemStack stack;

    StandInItem(StandInWorld world, Location location, ItemStack stack, UUID id) {
        super(world, location, EntityType.DROPPED_ITEM, id);
        this.stack = stack;
    }

    /** The live stack (null for the stand-in item of a picked-up arrow). */
    public ItemStack getItemStack() {
        return stack;
    }
}
