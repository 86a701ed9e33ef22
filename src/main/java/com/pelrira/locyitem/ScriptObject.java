/*
 * Holds a placeholder method that always throws, and a helper that returns points on a ring around
 * a location.
 */
package com.pelrira.locyitem;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

class ScriptObject {
    public void 技能执行(Player player) {
        throw new NullPointerException();
    }
    /**
     * Returns 24 points, one every 15 degrees from 0 to 345, on a flat ring at loc's height. Sine
     * gives the X offset and cosine the Z offset, so 0 degrees is offset (0, 0, radius). Each
     * point is a clone, so loc is unchanged. Because a HashSet is used, a radius of 0 leaves one
     * point.
     */
    public Set<Location> circle(Location loc, float radius){
        Set<Location> result = new HashSet<>();
        for(double degree = 0; degree < 360; degree += 15) {
            double offsetX = Math.sin((degree / 180) * Math.PI) * radius;
            double offsetZ = Math.cos((degree / 180) * Math.PI) * radius;
            Location point = loc.clone();
            point.add(offsetX, 0, offsetZ);
            result.add(point);
        }
        return result;
    }
}
