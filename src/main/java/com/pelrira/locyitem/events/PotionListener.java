/*
 * Gives potion effects to a player who clicks with a configured item, behind condition gates. The
 * item's display name selects an LItem through Control, and an item on cooldown returns untouched.
 * Every IF skill is checked first, then every IF_ONLY_ONE_SKILL skill whose fourth field names
 * POTION, and any failure cancels the interaction and returns. Only after both passes succeed are
 * POTION skills applied for the matching click side.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Items without meta have no display name to match, so they are ignored.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) return;
        ItemStack item = e.getItem();
        // A null result means the item is not configured here, and the event keeps its state.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // Cooldown is checked before any condition, and a cooling item neither cancels nor applies
        // anything.
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the part before the first ~ of an IF description is read.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // For has(vip) the bag id is vip; owning that bag passes the skill without the
                    // numeric comparison, and lacking it cancels without a message.
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        } else {
                            e.setCancelled(true);
                            return;
                        }
                    } catch (Exception exc) {
                        // Every exception in this block, the warning above included, is rethrown
                        // as this warning and ends the handler.
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // %health% becomes a double such as 20.0 and %level% an int, then doInvoke and
                // Compare see the result.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(),  des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // description: condition~success message~failure message~skill type
                String[] contains = s.getDescription().split("~");
                // Fewer than four ~ fields, or a fourth field that is no SkillType constant name,
                // throws here; other types are skipped.
                if (SkillType.valueOf(contains[3]) != SkillType.POTION) {
                    continue;
                }
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            // A success message of null in any case is skipped, and messages are
                            // only sent on right clicks.
                            if (contains[1].equalsIgnoreCase("null")) {
                                continue;
                            }
                            if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                            continue;
                        } else {
                            // The cancel comes before the message check, so a null failure message
                            // still blocks the click.
                            e.setCancelled(true);
                            if (contains[2].equalsIgnoreCase("null")) {
                                return;
                            }
                            if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                            return;
                        }
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(),  des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    if (contains[2].equalsIgnoreCase("null")) {
                        return;
                    }
                    if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                    }
                    return;
                } else {
                    // Success moves to the next entry, which may still fail and cancel.
                    if (contains[1].equalsIgnoreCase("null")) {
                        continue;
                    }
                    if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            // Reached only when every gate passed; IF skills and gates for other types do not stop
            // these effects.
            if (s.getType() == SkillType.POTION) {
                // description: effect type~duration~amplifier
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // For SPEED~200~1 the player gets Speed at amplifier 1, shown as level II,
                        // for 200 ticks, which is ten seconds at 20 ticks per second; a
                        // non-numeric second or third field throws NumberFormatException.
                        e.getPlayer().addPotionEffect(new PotionEffect(
                                PotionEffectType.getByName(s.getDescription().split("~")[0]),
                                Integer.valueOf(s.getDescription().split("~")[1]),
                                Integer.valueOf(s.getDescription().split("~")[2])
                        ));
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // Left clicks on air or on a block apply the same effect for LEFT_CLICK
                    // skills, while other handles and physical actions apply nothing.
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        e.getPlayer().addPotionEffect(new PotionEffect(
                                PotionEffectType.getByName(s.getDescription().split("~")[0]),
                                Integer.valueOf(s.getDescription().split("~")[1]),
                                Integer.valueOf(s.getDescription().split("~")[2])
                        ));
                    }
                }
            }
        }
    }
}
