/*
 * Models a named bundle of items read from the bag save config, and checks for, takes or hands out
 * that bundle in a player's inventory or any inventory. Items are matched only by display name,
 * one stack per bag item, whatever the amount. Both removeBag methods run hasBag first and take
 * nothing unless every bag item is present. giveBag drops whatever the inventory cannot hold at
 * the player's location.
 */
package com.pelrira.locyitem.util;

import com.google.common.collect.Lists;
import com.pelrira.locyitem.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LocyItemBag {
	/**
	 * Keeps only ids that resolve through Control.search, so it may be shorter than the configured
	 * list.
	 */
	private final List<LItem> bagContain = new ArrayList<>();
	private String bagName = null;
	
	public static LocyItemBag searchById(String id) {
		// An entry is a comma-separated id list. "Null," marks a missing bag, so "a,b" gives two
		// items. Ids with no config item are left out.
		String format = Main.bagSave.getString(id, "Null,");
		
		if (format.equals("Null,")) return null;
		
		return new LocyItemBag(id, format.split(","));
	}
	
	private LocyItemBag(String name, String...itemIds) {
		this.bagName = name;
		for (String id:itemIds) {
			LItem item = Control.search(id);
			if (item != null) this.bagContain.add(item);
		}
	}
	
	/**
	 * Collects the non-null main inventory and armor stacks that hasBag(Player) searches.
	 */
	private List<ItemStack> getHasInBag(Player player) {
		List<ItemStack> list = Lists.newArrayList();
		for (final ItemStack item:player.getInventory()) {
			if (item == null) continue;
			list.add(item);
		}
		
		for (final ItemStack armor:player.getInventory().getArmorContents()) {
			if (armor == null) continue;
			list.add(armor);
		}
		
		return list;
	}
	
	public String getBagId() {
		return this.bagName;
	}
	
	public List<LItem> getContain() {
		return this.bagContain;
	}
	
	public boolean hasBag(Player target) {
		// Each bag item needs at least one stack with the same display name, and the labeled
		// continue moves to the next bag item on a match. An empty bag returns true. Two bag items
		// with the same name are both satisfied by one stack.
		label:for (final LItem bagItem:this.bagContain) {
			final String itemName = bagItem.getItemStack().getItemMeta().getDisplayName();
			
			for (final ItemStack item:this.getHasInBag(target)) {
				if (item == null || item.getType() == Material.AIR) continue;
				if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) continue;
				if (item.getItemMeta().getDisplayName().equals(itemName)) continue label;
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Runs the same test as hasBag(Player), but over the given inventory's slots only.
	 */
	public boolean hasBag(Inventory inv) {
		label:for (final LItem bagItem:this.bagContain) {
			final String itemName = bagItem.getItemStack().getItemMeta().getDisplayName();
			
			for (final ItemStack item:inv) {
				if (item == null || item.getType() == Material.AIR) continue;
				if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) continue;
				if (item.getItemMeta().getDisplayName().equals(itemName)) continue label;
			}
			
			return false;
		}
		
		return true;
	}
	
	public boolean removeBag(Player target) {
		if (!this.hasBag(target)) {
			return false;
		}
		
		// For each bag item, the first slot with a matching name goes through
		// ItemFactory.decreaseOne and the result is put back. The break limits this to one slot
		// per bag item.
		for (final LItem item:this.bagContain) {
			final String itemName = item.getItemStack().getItemMeta().getDisplayName();
			
			for (int i = 0 ; i < target.getInventory().getSize() ; i++) {
				ItemStack itemP = target.getInventory().getItem(i);
				if (itemP == null || itemP.getType() == Material.AIR) continue;
				if (!itemP.hasItemMeta() || !itemP.getItemMeta().hasDisplayName()) continue;
				if (itemP.getItemMeta().getDisplayName().equals(itemName)) {
					ItemStack itemNew = ItemFactory.decreaseOne(itemP);
					target.getInventory().setItem(i, itemNew);
					break;
				}
			}
		}
		
		// Sends the changed slots to the player's client.
		target.updateInventory();
		
		return true;
	}
	
	public Inventory removeBag(Inventory target) {
		// Returns the inventory untouched when any bag item is missing.
		if (!this.hasBag(target)) {
			return target;
		}
		
		for (final LItem item:this.bagContain) {
			final String itemName = item.getItemStack().getItemMeta().getDisplayName();
			
			for (int i = 0 ; i < target.getSize() ; i++) {
				ItemStack itemP = target.getItem(i);
				if (itemP == null || itemP.getType() == Material.AIR) continue;
				if (!itemP.hasItemMeta() || !itemP.getItemMeta().hasDisplayName()) continue;
				if (itemP.getItemMeta().getDisplayName().equals(itemName)) {
					ItemStack itemNew = ItemFactory.decreaseOne(itemP);
					target.setItem(i, itemNew);
					break;
				}
			}
		}
		
		return target;
	}
	
	public boolean giveBag(Player target) {
		List<ItemStack> itemList = new ArrayList<>();
		
		for (final LItem needAdd:this.bagContain) {
			itemList.add(needAdd.getItemStack());
		}
		
		ItemStack[] needAdds = new ItemStack[itemList.size()];
		for (int i = 0 ; i < itemList.size() ; i++)
			needAdds[i] = itemList.get(i);
		
		// addItem returns the stacks that did not fit, keyed by their index in needAdds.
		HashMap<Integer, ItemStack> outOfInventory = target.getInventory().addItem(needAdds);
		
		// The text comes from the onBagGive language key, with '&' colour codes translated and
		// %name% replaced by the bag id.
		target.sendMessage(ChatColor.translateAlternateColorCodes('&', 
					Main.langConfig.getString("onBagGive", "&7[&b&l服务器娘&7] &6&l%name% 物品包已经发送至您的仓库了.")
					.replace("%name%", this.bagName)
					)
				);
		
		// Leftover stacks are dropped at the player's location, so the method returns true even
		// when the inventory is full.
		if (!outOfInventory.isEmpty()) {
			for (final Map.Entry<Integer, ItemStack> entry:outOfInventory.entrySet()) {
				target.getWorld().dropItem(target.getLocation(), entry.getValue());
			}
		}
		
		return true;
	}
}
