/*
 * Tracks per-item cooldowns keyed by display name, so stacks that share a name share a cooldown.
 * addCd marks the name and stores the seconds left. A repeating scheduler task then counts that
 * value down once per second until it removes both entries. isCd, isOnCd and getCdTime only read
 * the maps.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;

import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public final class Cooldown {
	/**
	 * Holds true while a cooldown runs. An absent key means no cooldown.
	 */
	private static final HashMap<String, Boolean> cdMap = new HashMap<>();
	/**
	 * Seconds left per name, lowered by one on each timer run until the entry is removed.
	 */
	private static final HashMap<String, Long> cdTimeMap = new HashMap<>();
	
	public static void addCd(final ItemStack item, final Long sec) {
		Cooldown.cdMap.put(item.getItemMeta().getDisplayName(), true);
		Cooldown.cdTimeMap.put(item.getItemMeta().getDisplayName(), sec);
		
		// Runs every 20 ticks from one second after the call. With sec=3 the entries are removed on
		// the third run, three seconds after the call.
		new BukkitRunnable() {
			Long time = sec;
			
			public void run() {
				this.time--;
				
				if (this.time == 0) {
					Cooldown.cdTimeMap.remove(item.getItemMeta().getDisplayName());
					Cooldown.cdMap.remove(item.getItemMeta().getDisplayName());
					this.cancel();
				} else {
					try {
						Cooldown.cdTimeMap.replace(item.getItemMeta().getDisplayName(), Cooldown.cdTimeMap.get(item.getItemMeta().getDisplayName()) - 1);
					} catch (NullPointerException exc) {
						
					}
				}
			}
		}.runTaskTimer(Main.getInstance(), 20L, 20L);
	}
	
	public static Long getCdTime(ItemStack item) {
		// Returns 0 when no cooldown is active for this display name.
		return Cooldown.cdTimeMap.getOrDefault(item.getItemMeta().getDisplayName(),0L);
	}
	
	public static Boolean isCd(ItemStack item) {
		return Cooldown.cdMap.getOrDefault(item.getItemMeta().getDisplayName(), false);
	}
	
	/**
	 * Performs the same lookup as isCd.
	 */
	public static Boolean isOnCd(ItemStack item) {
		return Cooldown.cdMap.getOrDefault(item.getItemMeta().getDisplayName(), false);
	}
}
