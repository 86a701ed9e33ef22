/*
 * Finds, creates and deletes items stored in the Settings config, turning a stored ItemStack plus
 * its skill list into an LItem. Each item sits under its id key, and its skills sit under id +
 * "/Skill", so key scans skip any key containing '/'. Lookups by display name check itemCache
 * first and fill it on a config hit. itemSaveAs and delete clear the cache after writing.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.api.FlagList;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.configuration.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Control {
	/**
	 * Maps display name to LItem. Only getByItemName fills it.
	 */
	public static HashMap<String, LItem> itemCache = new HashMap<>();
	
	public static LItem getByItemName(String name) {
		for (Map.Entry<String, LItem> entry : Control.itemCache.entrySet()) {
			if (entry.getKey().equals(name)) {
				return entry.getValue();
			}
		}
		
		// On a cache miss, scans the top-level keys for an item whose display name equals the
		// argument, and returns null if none match.
		Set<String> nodes = Settings.getHandle().getKeys(false);
	
		for (String string : nodes) {
			if (string.contains("/")) continue;
			ItemStack items = (ItemStack) Settings.getHandle().get(string, null);
			
			if (items == null) continue;
			
			if (!items.hasItemMeta()) continue;
			if (!items.getItemMeta().getDisplayName().equals(name)) continue;
			
			LItem item = Control.search(string);
			Control.itemCache.put(name, item);
			return item;
		}
		
		return null;
	}
	
	public static LItem get(ItemStack item) {
		return Control.getByItemName(item.getItemMeta().getDisplayName());
	}
	
	public static boolean isLocyItem(ItemStack item) {
		return Control.get(item) != null;
	}
	
	public static LItem search(String name) {
		ItemStack targetItem = (ItemStack) Settings.getHandle().get(name, null);
		
		if (targetItem == null) return null;
		
		List<ItemSkill> skillList = new ArrayList<>();
		
		// Each entry reads "TYPE-WHEN*text". The limit of 2 cuts only at the first '-', so the
		// rest, including any further dashes, goes to Description. An unknown TYPE makes
		// SkillType.valueOf throw IllegalArgumentException.
		for (String s : Settings.getHandle().getStringList(name + "/Skill")) {
			SkillType skillType = SkillType.valueOf(s.split("-", 2)[0]);
			Description des = new Description(s.split("-", 2)[1]);
			skillList.add(new ItemSkill(skillType, des));
		}
		
		LItem item = new LItem(targetItem, skillList, name);
		item.setFlagListContains(new FlagList());
		return item;
	}
	
	public static LItem create(String name) {
		// A '/' in the id would clash with the "/Skill" suffix, and a ',' with the comma-separated
		// bag lists. An id that already exists also returns null.
		if ((name.contains("/") || name.contains(",")) || name.contains(">")) return null;
		
		ItemStack targetItem = (ItemStack) Settings.getHandle().get(name, null);
		if (targetItem != null) return null;
		
		Set<String> nodes = Settings.getHandle().getKeys(false);
		
		// Counts the items whose display name contains the fixed marker text, so the new default
		// name gets the next number. With two such items, the new one ends in 2.
		int count = 0;
		
		for (String string : nodes) {
			if (string.contains("/")) continue;
			ItemStack items = (ItemStack) Settings.getHandle().get(string, null);
			
			if (items == null) continue;

			if (!items.getItemMeta().getDisplayName().contains("测试物品")) continue;
			
			count++;
		}
		
		ItemStack newItem = new ItemStack(Material.IRON_SWORD);
		ItemMeta meta = newItem.getItemMeta();
		meta.setDisplayName("§7§l测试物品" + String.valueOf(count));
		newItem.setItemMeta(meta);
		
		Settings.getHandle().set(name, newItem);
		// Starts an empty skill list, so search() later finds the new item with no skills.
		Settings.getHandle().set(name + "/Skill", new ArrayList<>());
		
		try {
			Settings.mainConfig.save(new File(Main.getInstance().getDataFolder(), "config.yml"));
		} catch (Exception exc) {
			
		}
		
		LItem item = new LItem(newItem, new ArrayList<>(), name);
		item.setFlagListContains(new FlagList());
		return item;
	}
	
	public static void itemSaveAs(ItemStack item, String path) {
		Settings.mainConfig.set(path, item);
		// The cache is cleared because the saved stack may carry a different display name.
		Control.itemCache.clear();
	}
	
	public static void delete(String name) {
		Settings.getHandle().set(name, null);
		Settings.getHandle().set(name + "/Skill", null);
		Control.itemCache.clear();
	}
	
}
