/*
 * Runs the console-command skills of a configured item when a player interacts while holding it.
 * The interaction goes through the same name lookup, cooldown check, IF conditions and guards as
 * the circle skills, except that here only the IF_ONLY_ONE_SKILL guards targeting CONSOLE_COMMAND
 * apply. When every check passes, each CONSOLE_COMMAND skill whose When handle matches the clicked
 * side has %player% replaced by the player's name and is dispatched as the console sender.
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ConsoleCmdListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null) {
            return;
        }
        if (!(e.getItem().hasItemMeta())) {
            return;
        }
        ItemStack item = e.getItem();
        // A lookup that finds no configured item ends the handler without touching the event.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        if (Cooldown.isCd(item)) {
            return;
        }
        // These IF checks repeat the ones in the circle handler, but each listener evaluates them
        // on its own; a failure here cancels the event and stops this listener's commands.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")","");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (!(bag.hasBag(e.getPlayer()))) {
                            e.setCancelled(true);
                            return;
                        }
                    }catch(Exception exc) {
                        // Any exception in the bag check, including the warning thrown just above,
                        // leaves the handler as the same bag-deleted warning.
                        throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }else {
                    // With 20.0 health and level 5, %health%>%level% becomes 20.0>5 before the
                    // placeholder invoker and Compare.compare see it.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!(Compare.compare(des))) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // Guards aimed at other skill types are skipped. Parts 1 and 2 are the pass and
                // fail messages, and part 3 is the target type name.
                if (SkillType.valueOf(contains[3]) == SkillType.CONSOLE_COMMAND) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")","");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!(bag.hasBag(e.getPlayer()))) {
                                e.setCancelled(true);
                                // Fail messages reach the player only on right clicks, and the
                                // word null in any letter case suppresses them.
                                if (!(contains[2].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            }else {
                                if (!(contains[1].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }catch(Exception exc) {
                            throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }else {
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        // A false comparison cancels the event and returns before any command
                        // runs. A true one may send the pass message and then moves on to the next
                        // guard.
                        if (!(Compare.compare(des))) {
                            e.setCancelled(true);
                            if (!(contains[2].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                            return;
                        }else {
                            if (!(contains[1].equalsIgnoreCase("null")) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                        }
                    }
                }else {
                    // An IF_ONLY_ONE_SKILL aimed at another type is skipped.
                    continue;
                }
            }
        }
        // No ~ splitting happens here: the whole description is the command line.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.CONSOLE_COMMAND) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // Every %player% is replaced, so give %player% 10 becomes give Alex 10 for
                        // a player named Alex. The console sender runs it, so the player's own
                        // permissions play no part.
                        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), s.getDescription().replace("%player%", e.getPlayer().getName()));
                    }
                }else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // Left-click skills follow the same path for left clicks on air or a block.
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), s.getDescription().replace("%player%", e.getPlayer().getName()));
                    }
                }
            }
        }
    }
}
