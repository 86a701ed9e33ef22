// Stand-in for a Bukkit server: a falling block, which lands only when a test calls land().
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.entity.EntityChangeBlockEvent;

public class StandInFallingBlock extends StandInEntity implements FallingBlock {
    private final Material material;
    private boolean dropItem = true;

    StandInFallingBlock(StandInWorld world, Location location, Material material) {
        super(world, location, EntityType.FALLING_BLOCK, null);
        this.material = material;
    }

    public void setDropItem(boolean dropItem) {
        this.dropItem = dropItem;
    }

    public boolean getDropItem() {
        return dropItem;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Test hook: lands where it is. Fires EntityChangeBlockEvent (to = its material); if not
     * cancelled the block there becomes that material. The falling block is dead afterwards.
     */
    public EntityChangeBlockEvent land() {
        Location at = getLocation();
        Block block = world.getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(this, block, material);
        world.getServer().callEvent(event);
        if (!event.isCancelled()) {
            block.setType(material);
        }
        setDead();
        return event;
    }
}
