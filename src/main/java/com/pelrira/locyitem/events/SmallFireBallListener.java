/*
 * Launches a small fireball from the player for each SMALL_FIREBALL skill bound to the clicked
 * side. Before that, every IF skill must pass, and then every IF_ONLY_ONE_SKILL gate whose fourth
 * field names SMALL_FIREBALL must pass. A failed gate cancels the click and returns before any
 * launch. Each fireball's UUID is registered with SmallFireBallDamageListener together with the
 * skill's whole description, which that listener evaluates as damage on a living hit. Nothing
 * catches exceptions for the handler as a whole, so a malformed description or a missing bag ends
 * it with the thrown exception.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SmallFireBallListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Empty hands, items without meta, names with no LItem and items on cooldown are all
        // ignored without cancelling.
        if (e.getItem() == null) {
            return;
        }
        if (!e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        if (Cooldown.isCd(item)) {
            return;
        }
        // IF conditions read only the first "~" field. For a non-bag condition, health and level
        // are filled in and the placeholder invoker runs; Compare.compare must then return true.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF) {
                continue;
            }
            String[] contains = s.getDescription().split("~");
            String des = contains[0];
            //判断1 包判断
            if (des.startsWith("has(") && des.endsWith(")")) {
                String bagName = des.replace("has(", "").replace(")", "");
                // The try covers both the lookup and the hasBag call. A null bag, a throw from
                // either call, or the warning raised inside therefore all surface as the same
                // warning message.
                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (!bag.hasBag(e.getPlayer())) {
                        e.setCancelled(true);
                        return;
                    }
                } catch (Exception exc) {
                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                }
                continue;
            }
            // For example, "%level%>=10" at level 12 becomes "12>=10" before placeholder
            // expansion.
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            if (!Compare.compare(des)) {
                e.setCancelled(true);
                return;
            }
        }
        // Gate fields are condition, pass message, fail message and guarded type. A message field
        // of "null" in any case sends nothing, and messages are sent only on right clicks.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF_ONLY_ONE_SKILL) {
                continue;
            }
            String[] contains = s.getDescription().split("~");
            // The guarded type is parsed first, so an invalid name throws even for a gate meant
            // for another skill.
            SkillType type = SkillType.valueOf(contains[3]);
            if (type != SkillType.SMALL_FIREBALL) {
                // A gate naming another type is skipped.
                continue;
            }
            String des = contains[0];
            //判断1 包判断
            if (des.startsWith("has(") && des.endsWith(")")) {
                String bagName = des.replace("has(", "").replace(")", "");
                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (!bag.hasBag(e.getPlayer())) {
                        e.setCancelled(true);
                        if (!contains[2].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                        }
                        return;
                    } else {
                        // A passed bag gate sends the pass message and then skips the comparison.
                        if (!contains[1].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                        }
                    }
                } catch (Exception exc) {
                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                }
                continue;
            }
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            // If this gate fails, pass messages from gates checked earlier have already gone out.
            if (!Compare.compare(des)) {
                e.setCancelled(true);
                if (!contains[2].equalsIgnoreCase("null")) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                    }
                }
                return;
            } else {
                if (!contains[1].equalsIgnoreCase("null")) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }
            }
        }
        // Every matching SMALL_FIREBALL skill launches its own fireball, so one click can fire
        // several.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.SMALL_FIREBALL) {
                continue;
            }
            // launchProjectile receives the player's look direction, a unit vector, as the
            // velocity.
            if (s.getWhenHandle() == When.RIGHT_CLICK && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                //发射器
                SmallFireball fireball = e.getPlayer().launchProjectile(SmallFireball.class, e.getPlayer().getLocation().getDirection());
                // Registering the UUID right after launch is what lets the damage listener
                // recognise this fireball on its first living hit.
                SmallFireBallDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
            } else if (s.getWhenHandle() == When.LEFT_CLICK && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                //发射器
                SmallFireball fireball = e.getPlayer().launchProjectile(SmallFireball.class, e.getPlayer().getLocation().getDirection());
                // Left clicks take the same path, so both sides share the same damage rule.
                SmallFireBallDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
            }
        }
    }
}
