/*
 * Handles clicks with custom items that should throw potions. The item is looked up by its display
 * name, and items on cooldown are ignored. IF skills are checked first, then IF_ONLY_ONE_SKILL
 * skills whose fourth field is THROWPOTIONBOTTLE; any failure cancels the click and returns. After
 * both passes succeed, every THROWPOTIONBOTTLE skill matching the click side launches a potion.
 * Each potion is registered with ThrowPotionBottleDamageListener together with the skill
 * description, which becomes its damage expression on hit.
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
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ThrowPotionBottleListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Nothing to match without an item or its meta, since lookup needs the display name.
        if (e.getItem() == null || (!e.getItem().hasItemMeta())) {
            return;
        }
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // During cooldown the event is left uncancelled, so normal item use goes ahead.
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the condition at index 0 matters for IF skills; any later "~" parts are
                // ignored here.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // Removing every "has(" and ")" turns "has(mage)" into the bag id "mage".
                    String bagName = des.replace("has(", "").replace(")", "");
                    // Any exception in this block, including the one thrown for a null bag, is
                    // reported as the same deleted-bag warning.
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName
                                    + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // Failing an IF check cancels the click silently and skips every later
                        // pass.
                        if (!bag.hasBag(e.getPlayer())) {
                            e.setCancelled(true);
                            return;
                        }
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName
                                + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                } else {
                    // For example, "%health%>5" with 4.5 health becomes "4.5>5", which
                    // Compare.compare should reject, cancelling the click.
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
        // Index 1 holds the success message, index 2 the failure message and index 3 the target
        // skill type. Only THROWPOTIONBOTTLE targets are checked here.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // Too few "~" parts or an unknown type name makes this line throw.
                if (SkillType.valueOf(contains[3]) == SkillType.THROWPOTIONBOTTLE) {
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
                                // Cancellation applies to any click, but messages are limited to
                                // right clicks. The literal "null" in any case means no message.
                                if (!contains[2].equalsIgnoreCase("null") &&
                                        (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            }
                            // Success is announced before launching, so a left-click-only skill
                            // set can still print it on a right click.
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
        // One potion per matching skill. Right- and left-click skills only fire on their own side.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.THROWPOTIONBOTTLE) {
                if (s.getWhenHandle() == When.RIGHT_CLICK &&
                        (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // The potion starts with the player's unit look direction as its velocity.
                    ThrownPotion potion =
                            e.getPlayer().launchProjectile(ThrownPotion.class, e.getPlayer()
                                    .getLocation().getDirection());
                    // The skill description is stored as this potion's damage expression, and
                    // %thealth% in it is filled in on hit.
                    ThrowPotionBottleDamageListener.addDamageAble(potion.getUniqueId(), s.getDescription());
                } else if (s.getWhenHandle() == When.LEFT_CLICK &&
                        (e.getAction() == Action.LEFT_CLICK_AIR
                        || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    ThrownPotion potion =
                            e.getPlayer().launchProjectile(ThrownPotion.class, e.getPlayer()
                                    .getLocation().getDirection());
                    ThrowPotionBottleDamageListener.addDamageAble(potion.getUniqueId(), s.getDescription());
                }
            }
        }
    }
}
