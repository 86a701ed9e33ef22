// Stand-in for a Bukkit server: a block of the world, read and written through the world's block map.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    public boolean isEmpty() {
        return getType() == Material.AIR;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setBlock(x, y, z, type);
    }

    /** A snapshot of the type; update writes it back. */
    public BlockState getState() {
        return new State(getType());
    }

    private final class State implements BlockState {
        private final Material type;

        State(Material type) {
            this.type = type;
        }

        public boolean update(boolean force) {
            setType(type);
            return true;
        }
    }
}
