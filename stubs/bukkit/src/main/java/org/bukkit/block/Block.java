// Stand-in for the Bukkit API (org.bukkit.block.Block): only the members the plug-in and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Location getLocation();

    World getWorld();

    boolean isEmpty();

    BlockState getState();

    Material getType();

    void setType(Material type);
}
