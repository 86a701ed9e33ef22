package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;

import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public final class Cooldown {
	private static final HashMap<String, Boolean> cdMap = new HashMap<>();
	private static final HashMap<String, Long> cdTimeMap = new HashMap<>();
	
	/**
	 * Keyed by display name, so every stack with the same name shares one cooldown.
	 */
	public static void addCd(final ItemStack id, final Long sec) {
		Cooldown.cdMap.put(id.getItemMeta().getDisplayName(), true);
		Cooldown.cdTimeMap.put(id.getItemMeta().getDisplayName(), sec);
		
		// Runs every 20 ticks from one second after the call. With sec=3 the entries are removed on
		// the third run, three seconds after the call.
		new BukkitRunnable() {
			Long time = sec;
			
			public void run() {
				Long time = this.time;
				this.time--;
				
				if (this.time == 0) {
					Cooldown.cdTimeMap.remove(id.getItemMeta().getDisplayName());
					Cooldown.cdMap.remove(id.getItemMeta().getDisplayName());
					this.cancel();
				} else {
					// The entry may already be gone, for example when a newer addCd for the same
					// name finished first.
					try {
						Cooldown.cdTimeMap.replace(id.getItemMeta().getDisplayName(), Cooldown.cdTimeMap.get(id.getItemMeta().getDisplayName()) - 1);
					} catch (NullPointerException exc) {
						
					}
				}
			}
		}.runTaskTimer(Main.getInstance(), 20L, 20L);
	}
	
	public static Long getCdTime(ItemStack id) {
		// Returns 0 when the name is not cooling down.
		return Cooldown.cdTimeMap.getOrDefault(id.getItemMeta().getDisplayName(),0L);
	}
	
	public static Boolean isCd(ItemStack id) {
		return Cooldown.cdMap.getOrDefault(id.getItemMeta().getDisplayName(), false);
	}
	
	public static Boolean isOnCd(ItemStack id) {
		return Cooldown.cdMap.getOrDefault(id.getItemMeta().getDisplayName(), false);
	}
}
