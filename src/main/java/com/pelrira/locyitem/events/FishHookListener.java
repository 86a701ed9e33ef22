/*
 * Handles player clicks with an item whose display name matches an LItem from Control and, if
 * every gating condition passes, launches fishing hooks whose UUIDs are paired with the skill
 * description in FishHookListener's sister FishHookDamageListener. An item that Cooldown reports
 * as cooling down is ignored without cancelling the click. Three passes over the same skill list
 * run in a fixed order: every IF condition, then each IF_ONLY_ONE_SKILL condition aimed at
 * FISH_HOOK, then the FISH_HOOK launches. A failed condition cancels the event and returns, so no
 * later pass runs. Any exception, including the bag warning, is caught at the end and printed.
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
import org.bukkit.entity.FishHook;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class FishHookListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // The outer try means a bag warning or a malformed skill description stops processing for
        // this click and is only printed; it never leaves the handler.
        try {
            // getItem is null for an empty hand, and an item without meta has no display name to
            // look up.
            if (e.getItem() != null && e.getItem().hasItemMeta()) {
                ItemStack item = e.getItem();
                LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
                if (litem == null) return;
                // A cooling-down item returns before any condition is checked, so the click is
                // neither cancelled nor launches anything.
                if (Cooldown.isCd(item)) return;
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() == SkillType.IF) {
                        // Only the first "~"-separated part, the condition, is read for IF skills,
                        // so a single-part description is enough here.
                        String[] contains = s.getDescription().split("~");
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            // Both replaces remove every occurrence, so "has(vip)" becomes "vip".
                            String bagName = des.replace("has(", "").replace(")", "");
                            try {
                                LocyItemBag bag = BagList.getById(bagName);
                                if (bag == null) {
                                    throw new LocyItemWarning("警告,包"+ bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                // A player lacking the bag gets the interaction cancelled, and the
                                // return skips the remaining IF skills and every launch.
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    return;
                                }
                            } catch (Exception exc) {
                                // Any exception inside the bag block, including the one thrown
                                // just above, is rethrown as the same warning, which the outer
                                // catch prints.
                                throw new LocyItemWarning("警告,包"+ bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                        } else {
                            // Health is a double, so 20 health substitutes as "20.0", while level
                            // substitutes as an int; these built-ins are replaced before
                            // PlaceholderAPI placeholders are expanded.
                            des = des
                                    .replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                            // A false result from Compare.compare on the expanded condition
                            // cancels the click and stops all further processing.
                            if (!Compare.compare(des)) {
                                e.setCancelled(true);
                                return;
                            }
                        }
                    }
                }
                // IF_ONLY_ONE_SKILL descriptions need four "~"-separated parts: condition, success
                // message, failure message, and the SkillType name they gate; fewer parts throw an
                // index exception that the outer catch prints.
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                        String[] contains = s.getDescription().split("~");
                        // valueOf throws for a name that is not a SkillType constant; skills aimed
                        // at any other type are skipped, so only hook launches are gated in this
                        // pass.
                        if (SkillType.valueOf(contains[3]) != SkillType.FISH_HOOK) continue;
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            try {
                                LocyItemBag bag = BagList.getById(bagName);
                                if (bag == null) {
                                    throw new LocyItemWarning("警告,包"+ bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    // The literal "null" in any case disables the failure message,
                                    // and messages go out only for right clicks, so a failing left
                                    // click is cancelled silently.
                                    if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                    }
                                    return;
                                }
                                // On success the second part is sent with & colour codes
                                // translated, again only for right clicks, and the loop goes on to
                                // the next skill.
                                if (! contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            } catch (Exception exc) {
                                throw new LocyItemWarning("警告,包"+ bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                        } else {
                            // Same substitution as in the IF pass, so a condition reads the same
                            // values in both passes.
                            des = des
                                    .replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                            // Failure here mirrors the bag case: cancel, optionally send the third
                            // part on right click, and return before any launch.
                            if (!Compare.compare(des)) {
                                e.setCancelled(true);
                                if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            } else {
                                if (! contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }
                    }
                }
                // Reached only when no condition above returned; each FISH_HOOK skill matching the
                // click launches its own hook, so two matching skills launch two hooks.
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() == SkillType.FISH_HOOK) {
                        // RIGHT_CLICK skills respond to right clicks on air or a block, LEFT_CLICK
                        // skills to left clicks on air or a block; any other When value launches
                        // nothing here.
                        if (s.getWhenHandle() == When.RIGHT_CLICK) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                // The hook's velocity is the player's facing direction, a unit
                                // vector, and its UUID is stored with the full skill description
                                // for FishHookDamageListener to use when it hits.
                                FishHook hook = e.getPlayer().launchProjectile(FishHook.class, e.getPlayer().getLocation().getDirection());
                                FishHookDamageListener.addDamageAble(hook.getUniqueId(), s.getDescription());
                                continue;
                            }
                        } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                            if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                                FishHook hook = e.getPlayer().launchProjectile(FishHook.class, e.getPlayer().getLocation().getDirection());
                                FishHookDamageListener.addDamageAble(hook.getUniqueId(), s.getDescription());
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // Printing keeps the exception inside the handler; the event keeps whatever cancel
            // state was set before the failure.
            e1.printStackTrace();
        }
    }
}
