package com.pelrira.locyitem.util.maths;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class MathsBuilder {
    /**
     * Points of a horizontal ring around center, at its height, one every step degrees: 12 gives
     * 30 points, 1 gives 360. Degree 0 lies on +Z, as in ScriptObject.circle.
     */
    public static List<Location> buildCircle(Location center, double radius, double step) {
        List<Location> points = new ArrayList<>();
        for (int i = 0; i * step < 360; i++) {
            double radian = Math.toRadians(i * step);
            points.add(center.clone().add(Math.sin(radian) * radius, 0, Math.cos(radian) * radius));
        }
        return points;
    }

    /**
     * Points from from to to, one block apart, both ends included. Equal ends give one point.
     */
    public static List<Location> buildLine(Location from, Location to) {
        List<Location> points = new ArrayList<>();
        double distance = from.distance(to);
        for (int i = 0; i < distance; i++) {
            double part = i / distance;
            points.add(from.clone().add((to.getX() - from.getX()) * part, (to.getY() - from.getY()) * part, (to.getZ() - from.getZ()) * part));
        }
        points.add(to.clone());
        return points;
    }

    /**
     * The blocks of the size x size x size cube centred on center's block; 3 gives the 27 blocks
     * around it.
     */
    public static List<Block> buildCube(Location center, int size) {
        List<Block> blocks = new ArrayList<>();
        int half = size / 2;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    blocks.add(center.getWorld().getBlockAt(center.getBlockX() - half + x, center.getBlockY() - half + y, center.getBlockZ() - half + z));
                }
            }
        }
        return blocks;
    }
}
