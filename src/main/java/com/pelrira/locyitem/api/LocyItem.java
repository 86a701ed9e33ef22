/*
 * Contract for one plugin item. It has an id and an ItemStack, skills that are added as ItemSkill
 * and removed by SkillType, and flags looked up by object or by name along with their
 * descriptions. The item can be given to a player or deleted.
 */
package com.pelrira.locyitem.api;

import com.pelrira.locyitem.util.ItemFlag;
import com.pelrira.locyitem.util.ItemSkill;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface LocyItem {
    public List<Skill> getAllSkill();
    public void deleteItem();
    public ItemStack getItemStack();
    public void give(Player player);
    public void removeSkill(SkillType type);
    public String getId();
    public void addSkill(ItemSkill skill);
    public void addFlag(ItemFlag flag);
    public boolean containsFlag(ItemFlag flag);
    public boolean containsFlag(String flagName);
    public String getDescriptionOfFlag(String flagName);
    public String getDescriptionOfFlag(ItemFlag flag);
}
