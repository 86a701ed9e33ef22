/*
 * Launches large fireballs when a configured item is used, after the same gating as the knife
 * skill: all IF conditions must pass, then each IF_ONLY_ONE_SKILL gate whose fourth field names
 * LARGE_FIREBALL. A failing condition or gate cancels the event and returns before any launch. For
 * each LARGE_FIREBALL skill whose trigger side matches the action, a fireball is launched along
 * the player's look direction and its UUID is handed, with the skill's whole description, to
 * LargeFireballDamageListener, which applies that description as a damage expression when the
 * fireball hits a living entity.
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
import org.bukkit.entity.LargeFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class LargeFireballListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Without item meta there is no display name to look up, so empty-hand clicks and plain
        // items are ignored.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // An item on cooldown is ignored before any condition is checked or message sent.
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                String [] contains = s.getDescription().split("~");
                String des = contains[0];
                // A has(name) condition tests bag ownership only: for has(gems) the bag id is
                // gems, and Compare is never reached for it.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            // This warning is caught by the handler below and thrown again, as is
                            // any exception from the bag lookup.
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        }
                        // A missing bag cancels the interaction, so no fireball is launched for
                        // this click.
                        e.setCancelled(true);
                        return;
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Health is inserted with its decimal part, for example 17.5, before placeholders
                // are expanded and Compare checks the text.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                // Each IF condition must hold; the first false one cancels and stops.
                if (!Compare.compare(des)){
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // condition~success message~failure message~target skill type
                String [] contains = s.getDescription().split("~");
                // valueOf throws for an unknown type name. A gate aimed at another skill type is
                // skipped.
                if (SkillType.valueOf(contains[3]) != SkillType.LARGE_FIREBALL) {
                    continue;
                }
                // Only the first field is the condition; fields 1 and 2 are the success and
                // failure messages.
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            // The success message is sent only on right clicks and only when the
                            // field is not the literal null in any letter case.
                            if (!contains[1].equalsIgnoreCase("null")
                                    && (e.getAction() == Action.RIGHT_CLICK_AIR
                                    || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                            continue;
                        }
                        // On failure the event is cancelled and the failure message is sent under
                        // the same rules; both branches return.
                        e.setCancelled(true);
                        if (!contains[2].equalsIgnoreCase("null")
                                && (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                            return;
                        }
                        return;
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                // A failed comparison cancels and returns before any launch, with the failure
                // message under the right-click and null rules.
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null")
                            && (e.getAction() == Action.RIGHT_CLICK_AIR
                            || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                        return;
                    }
                    return;
                }
                // Reached only when the comparison passes; the loop goes on, so several gates can
                // each send a message.
                if (!contains[1].equalsIgnoreCase("null")
                        && (e.getAction() == Action.RIGHT_CLICK_AIR
                        || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            // Each matching LARGE_FIREBALL skill launches its own fireball, so two matching skills
            // launch two for one click.
            if (s.getType() == SkillType.LARGE_FIREBALL) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR
                            || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The look direction is a unit vector passed as the launch velocity.
                        LargeFireball fireball = e.getPlayer().launchProjectile(LargeFireball.class, e.getPlayer().getLocation().getDirection());
                        // The whole description, not a split field, becomes the damage expression,
                        // so %thealth% in it is filled with the target's health on hit.
                        LargeFireballDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // The left-click branch mirrors the right-click one; a skill with any other
                    // When value never launches.
                    if (e.getAction() == Action.LEFT_CLICK_AIR
                            || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        LargeFireball fireball = e.getPlayer().launchProjectile(LargeFireball.class, e.getPlayer().getLocation().getDirection());
                        LargeFireballDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
                    }
                }
            }
        }
    }
}
