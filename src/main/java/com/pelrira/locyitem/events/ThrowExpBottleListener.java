/*
 * Handles clicks with custom items that should throw experience bottles. The item is found from
 * its display name, and items on cooldown are skipped. Three passes then run over the item's
 * skills. The first checks IF conditions and the second checks IF_ONLY_ONE_SKILL conditions aimed
 * at THROWEXPBOTTLE; either one cancels the click and returns on the first failure. Only if both
 * pass does the third pass launch one bottle per THROWEXPBOTTLE skill whose click side matches,
 * registering each bottle with ThrowExpBottleDamageListener.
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
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ThrowExpBottleListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // An empty hand gives a null item, and an item without meta has no display name to look
        // up.
        if (e.getItem() == null || (!e.getItem().hasItemMeta())) {
            return;
        }
        ItemStack item = e.getItem();
        // The custom item is resolved from the display name alone.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // Returning without cancelling leaves the vanilla interaction untouched while the item is
        // cooling down.
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Descriptions are split on "~". For IF skills only index 0, the condition, is
                // read. For example, "has(vip)~&aok~&cno~THROWEXPBOTTLE" gives contains[0] =
                // "has(vip)".
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // Every "has(" and ")" is stripped, so "has(vip)" becomes the bag id "vip".
                    String bagName = des.replace("has(", "").replace(")", "");
                    // The catch wraps any failure in this block, including the warning thrown just
                    // below, in the same deleted-bag warning, so a broken lookup reads as a
                    // deleted bag.
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName
                                    + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // A missing bag cancels the whole click and stops all later passes, with
                        // no message for a plain IF.
                        if (!bag.hasBag(e.getPlayer())) {
                            e.setCancelled(true);
                            return;
                        }
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName
                                + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                } else {
                    // The built-in placeholders are replaced first, then PlaceholderAPI ones. For
                    // example, "%level%>=10" at level 12 becomes "12>=10" before Compare.compare
                    // judges it. Health is a double, so it appears as, say, "20.0".
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                            .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
        }
        // This pass only evaluates IF_ONLY_ONE_SKILL skills whose fourth field names
        // THROWEXPBOTTLE. Index 1 is the success message and index 2 is the failure message.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // A description with fewer than four parts throws ArrayIndexOutOfBoundsException.
                // A fourth part that is not a SkillType name makes valueOf throw
                // IllegalArgumentException.
                if (SkillType.valueOf(contains[3]) == SkillType.THROWEXPBOTTLE) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName
                                        + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                // The click is cancelled on either side, but the failure message
                                // goes out only on right clicks. A message of "null" in any case
                                // disables it.
                                if (!contains[2].equalsIgnoreCase("null") &&
                                        (e.getAction() == Action.RIGHT_CLICK_AIR
                                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            }
                            // The success message is sent as soon as the check passes, before the
                            // launch pass, even if no skill then matches the click side.
                            if (!contains[1].equalsIgnoreCase("null") &&
                                    (e.getAction() == Action.RIGHT_CLICK_AIR
                                            || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName
                                    + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    } else {
                        // The same substitution as the IF pass, so both passes accept the same
                        // condition syntax.
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        if (!Compare.compare(des)) {
                            e.setCancelled(true);
                            if (!contains[2].equalsIgnoreCase("null") &&
                                    (e.getAction() == Action.RIGHT_CLICK_AIR
                                            || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            }
                            return;
                        } else if (!contains[1].equalsIgnoreCase("null") &&
                                (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                        }
                    }
                } else {
                    continue;
                }
            }
        }
        // Each matching skill launches its own bottle, so two right-click THROWEXPBOTTLE skills
        // throw two bottles per click.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.THROWEXPBOTTLE) {
                if (s.getWhenHandle() == When.RIGHT_CLICK &&
                        (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // The player's look direction is a unit vector and becomes the bottle's
                    // starting velocity.
                    ThrownExpBottle bottle =
                            e.getPlayer().launchProjectile(ThrownExpBottle.class, e.getPlayer()
                                    .getLocation().getDirection());
                    // The skill description goes to the damage listener keyed by this bottle's
                    // UUID.
                    ThrowExpBottleDamageListener.addDamageAble(bottle.getUniqueId(), s.getDescription());
                } else if (s.getWhenHandle() == When.LEFT_CLICK &&
                        (e.getAction() == Action.LEFT_CLICK_AIR
                        || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    ThrownExpBottle bottle =
                            e.getPlayer().launchProjectile(ThrownExpBottle.class, e.getPlayer()
                                    .getLocation().getDirection());
                    ThrowExpBottleDamageListener.addDamageAble(bottle.getUniqueId(), s.getDescription());
                }
            }
        }
    }
}
