/*
 * Gives the sign of the player's facing direction on the X and Z axes as -1, 0 or 1.
 */
package com.pelrira.locyitem.util;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Move {
	public static int getX(Player p) {
		final Vector v = p.getLocation().getDirection();  //向量
	  
		final Location origin = p.getLocation();  //原始坐标
	  
		final Location target = origin.clone();
		target.add(v.getX(), 0, v.getZ());
	  
		// Origin minus target equals the negated direction X. For example, a direction X of 0.7
		// gives -0.7 here, so the method returns 1.
		final Double x = origin.getX() - target.getX();
	  
		if (x > .0){
			return -1;
		} else if (x < .0) {
			return 1;
		} else {
			// Only an exactly zero component gives 0.
			return 0;
		}
	}
	
	public static int getZ(Player p) {
		final Vector v = p.getLocation().getDirection();  //向量
		  
		final Location origin = p.getLocation();  //原始坐标
		  
		final Location target = origin.clone();
		target.add(v.getX(), 0, v.getZ());
		
		final Double z = origin.getZ() - target.getZ();
		
		if (z > .0){
			return -1;
		} else if (z < .0) {
			return 1;
		} else {
			return 0;
		}
	}
}
