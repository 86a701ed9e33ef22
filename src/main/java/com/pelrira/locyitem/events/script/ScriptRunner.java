/*
 * Gates a click with a configured item through condition skills and then runs the item's scripts
 * for the click side. The item is found by display name and skipped while on cooldown. Pass one
 * requires every IF skill to hold; pass two applies IF_ONLY_ONE_SKILL entries whose fourth field
 * is SCRIPT and sends their messages on right clicks. The first failing condition cancels the
 * event and returns, so pass three, which runs SCRIPT skills whose When matches the click, is
 * reached only when all conditions pass. Conditions are either has(bag), checked with the bag's
 * hasBag, or an expression given to Compare.compare after placeholder substitution.
 */
package com.pelrira.locyitem.events.script;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.ScriptManager;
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ScriptRunner implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() != null && e.getItem().hasItemMeta()) {
            ItemStack item = e.getItem();
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // Returning here does not cancel the event, so the normal interaction still happens
            // while on cooldown.
            if (Cooldown.isCd(item)) {
                return;
            }
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    // Only the part before the first "~" is used as the condition for IF skills.
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        // Every "has(" and ")" is stripped, so "has(vip)" gives bag id "vip".
                        String bagName = des.replace("has(", "").replace(")", "");
                        // Any exception in the lookup or check, including the warning thrown just
                        // below, leaves as the same bag-deleted warning.
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName +
                                        "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (bag.hasBag(e.getPlayer())) {
                                // When the player has the bag, the skill counts as passed and its
                                // condition is not evaluated as an expression.
                                continue;
                            } else {
                                e.setCancelled(true);
                                return;
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName +
                                    "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    // %health% and %level% are replaced before PlaceholderAPI runs. For example,
                    // "%health%>=10" at health 20.0 becomes "20.0>=10".
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                            .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // A false result blocks the click: the event is cancelled, and later skills
                    // and scripts in this call are skipped.
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    // Fields are [0] condition, [1] pass message, [2] fail message and [3] skill
                    // type name. The split needs at least four fields, and a message equal to
                    // "null" in any case is not sent.
                    String[] contains = s.getDescription().split("~");
                    // SkillType.valueOf throws on an unknown name. An entry for a type other than
                    // SCRIPT is skipped.
                    if (SkillType.valueOf(contains[3]) != SkillType.SCRIPT) {
                        continue;
                    }
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName +
                                        "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (bag.hasBag(e.getPlayer())) {
                                // Messages go only on right clicks, with & colour codes
                                // translated. A pass message does not stop the loop, so several
                                // entries can each send one.
                                if (!contains[1].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                    }
                                }
                                continue;
                            } else {
                                // Cancelling happens on any click, but the fail message is sent
                                // only on a right click.
                                e.setCancelled(true);
                                if (!contains[2].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                    }
                                }
                                return;
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName +
                                    "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    // Same substitution as in the first pass; a failed comparison cancels the
                    // event and returns before the pass message.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                            .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        if (!contains[2].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                        }
                        return;
                    }
                    // Reached only after the expression passed, so the pass message follows a
                    // successful check.
                    if (!contains[1].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                        }
                    }
                }
            }
            // When values other than RIGHT_CLICK and LEFT_CLICK run nothing here, and a PHYSICAL
            // action matches neither branch.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.SCRIPT) {
                    if (s.getWhenHandle() == When.RIGHT_CLICK) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            // The whole description is used as the script name.
                            String scriptName = s.getDescription();
                            ScriptManager.runScript(scriptName, e.getPlayer());
                        }
                    } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                            String scriptName = s.getDescription();
                            ScriptManager.runScript(scriptName, e.getPlayer());
                        }
                    }
                }
            }
        }
    }
}
