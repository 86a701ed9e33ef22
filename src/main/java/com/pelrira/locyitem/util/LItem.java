/*
 * Represents one configured item: its stack, config id, skills and flags. Skill changes go through
 * reload(), which writes the stack and skills back in the "TYPE-WHEN*text" form that
 * Control.search parses, and clears Control's name cache. Flags are held in two places: flags.yml
 * under the item id, and the in-memory FlagList. containsFlag reads the file, while
 * getDescriptionOfFlag reads the list, which Control sets to a new FlagList on each search or
 * create.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.api.Flag;
import com.pelrira.locyitem.api.FlagList;
import com.pelrira.locyitem.api.LocyItem;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.configuration.FlagManager;
import com.pelrira.locyitem.configuration.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LItem implements LocyItem {
	
	private ItemStack item;
	private String name;
	private List<ItemSkill> skills;
	/**
	 * Assigned after construction through setFlagListContains. addFlag and getDescriptionOfFlag
	 * need it set.
	 */
	private FlagList flagList;
	
	protected LItem(ItemStack item, List<ItemSkill> skills, String name) {
		this.item = item;
		this.skills = skills;
		this.name = name;
	}
	
	@Override
	public List<Skill> getAllSkill() {
		List<Skill> skillList = new ArrayList<>();
		// Copies the skills into a new list typed as Skill, so changes to that list do not reach
		// this item.
		for (ItemSkill is : this.skills) {
			skillList.add(is);
		}
		
		return skillList;
	}

	@Override
	public void deleteItem() {
		// Removes the config entries first. Afterwards this object holds no stack, id or skills.
		Control.delete(this.name);
		this.item = null;
		this.name = null;
		this.skills = null;
	}

	@Override
	public ItemStack getItemStack() {
		return this.item;
	}

	@Override
	public void give(Player player) {
		player.getInventory().addItem(this.item);
	}

	@Override
	public void removeSkill(SkillType type) {
		for (int i = 0 ; i < this.skills.size() ; i++) {
			if (this.skills.get(i).getType() == type) {
				this.skills.remove(i);
				// Steps back so the element shifted into index i is checked too. With two matching
				// skills in a row, both are removed.
				i--;
			}
		}
		
		this.reload();
	}

	@Override
	public void addSkill(ItemSkill skill) {
		this.skills.add(skill);
		this.reload();
	}
	
	@Override
	public void addFlag(ItemFlag flag) {
		List<String> stringList = FlagManager.getHandle().getStringList(this.getId());
		
		if (flag.hasDescription()) {
			// Stored as "name*description" or as plain "name", the form that containsFlag splits
			// at '*'.
			stringList.add(flag.getFlagName() + "*" + flag.getDescription());
		} else {
			stringList.add(flag.getFlagName());
		}
		
		FlagManager.getHandle().set(this.getId(), stringList);
		try {
			FlagManager.getHandle().save(new File(Main.getInstance().getDataFolder(), "flags.yml"));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		this.flagList.addFlag(flag);
	}

	public FlagList getFlagList() {
		return this.flagList;
	}

	@Override
	public boolean containsFlag(ItemFlag flag) {
		return this.containsFlag(flag.getFlagName());
	}
	
	@Override
	public boolean containsFlag(String flagName) {
		for (String s : FlagManager.getHandle().getStringList(this.getId())) {
			// Compares only the part before '*', so a flag matches whatever description is stored
			// with it.
			if (s.split("\\*")[0].equals(flagName)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String getDescriptionOfFlag(String flagName) {
		for (Flag flag : this.flagList.get()) {
			if (flag.getFlagName().equals(flagName)) {
				return flag.getDescription();
			}
		}
		
		return null;
	}
	
	protected void setFlagListContains(FlagList list) {
		this.flagList = list;
	}

	@Override
	public String getDescriptionOfFlag(ItemFlag flag) {
		return this.getDescriptionOfFlag(flag.getFlagName());
	}

	@Override
	public String getId() {
		return this.name;
	}
	
	/**
	 * Overwrites this id's config entries with the current stack and skills, clears the name
	 * cache, then saves config.yml.
	 */
	public void reload() {
		Settings.getHandle().set(this.name, this.item);
		
		List<String> format = new ArrayList<>();
		
		for (ItemSkill is : this.skills) {
			format.add(is.getType().toString() +
					"-" + 
					is.getWhenHandle().toString() + 
					"*" + 
					is.getDescription());
		}
		
		Settings.getHandle().set(this.name + "/Skill", format);
		Control.itemCache.clear();
		
		try {
			Settings.mainConfig.save(new File(Main.getInstance().getDataFolder(), "config.yml"));
		} catch (Exception exc) {
			
		}
	}
}
