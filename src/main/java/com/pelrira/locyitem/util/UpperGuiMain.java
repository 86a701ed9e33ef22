/*
 * Opens one shared GUI inventory for any player. guiInventory must be assigned first, or openGui
 * throws IllegalArgumentException.
 */
package com.pelrira.locyitem.util;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class UpperGuiMain {
	
	public static Inventory guiInventory;
	
	public static void openGui(Player player) {
		if (guiInventory == null) {
			throw new IllegalArgumentException("GuiInventory cannot be null.Call author.");
		} else {
			player.openInventory(guiInventory);
		}
	}
}
