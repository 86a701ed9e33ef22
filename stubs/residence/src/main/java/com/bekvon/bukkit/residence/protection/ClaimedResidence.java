// Stand-in for the Residence plug-in's residence: a box between two corners with its permissions
// in the field perms, which LocyItem reads by reflection (Effects.damage).
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;
import org.bukkit.World;

public class ClaimedResidence {
    private final World world;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private final ResidencePermissions perms;

    public ClaimedResidence(Location corner1, Location corner2, boolean pvp) {
        world = corner1.getWorld();
        minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
        perms = new ResidencePermissions(pvp);
    }

    /**
     * True when loc is in this residence's world and its block lies inside the box.
     */
    public boolean containsLoc(Location loc) {
        return world.equals(loc.getWorld())
                && loc.getBlockX() >= minX && loc.getBlockX() <= maxX
                && loc.getBlockY() >= minY && loc.getBlockY() <= maxY
                && loc.getBlockZ() >= minZ && loc.getBlockZ() <= maxZ;
    }
}
