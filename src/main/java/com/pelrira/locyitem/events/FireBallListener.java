/*
 * Launches a fireball when a player clicks with a managed item that carries a FIREBALL skill,
 * after the same condition checks the other click skills use. The item is found by display name
 * and skipped while on cooldown. IF skills, then IF_ONLY_ONE_SKILL skills aimed at FIREBALL, then
 * FIREBALL skills are scanned in that order, and a failed condition cancels the event and returns
 * before any launch. Each fireball's UUID and damage expression go to FireBallDamageListener,
 * which sets the damage when that fireball first hits a living entity.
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
import org.bukkit.entity.Fireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class FireBallListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null) {
            return;
        }
        if (e.getItem().hasItemMeta()) {
            ItemStack item = e.getItem();
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            // A null match means the item is not managed, and the click passes untouched.
            if (litem == null) {
                return;
            }
            // While the item is on cooldown the click is ignored without being cancelled.
            if (Cooldown.isCd(item)) {
                return;
            }
            // Every IF skill must pass; the first failure cancels the event and returns before any
            // fireball is launched.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    // has(name) checks for the bag with that id, e.g. "has(ruby)" looks up "ruby".
                    // A held bag skips to the next skill, and a missing one cancels the event.
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        // Any Exception raised in this block is rethrown as the warning naming the
                        // bag.
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除." +
                                        "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                return;
                            }
                            continue;
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    // Health goes in as a double, e.g. "20.0", and level as an int; PlaceholderAPI
                    // placeholders are resolved next, before Compare.compare judges the result.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%",
                            String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            // IF_ONLY_ONE_SKILL parts: 0 condition, 1 text on success, 2 text on failure, 3 name
            // of the SkillType it guards. Only those naming FIREBALL act here.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    String[] contains = s.getDescription().split("~");
                    // valueOf throws unless the fourth part is an exact constant name, and fewer
                    // than four parts fail on the index.
                    if (SkillType.valueOf(contains[3]) == SkillType.FIREBALL) {
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            try {
                                LocyItemBag bag = BagList.getById(bagName);
                                if (bag == null) {
                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除." +
                                            "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    // The literal "null", in any case, turns off a message, and
                                    // messages are sent on right clicks only.
                                    if (!contains[2].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                                || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                    contains[2]));
                                        }
                                    }
                                    return;
                                }
                                if (!contains[1].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR
                                            || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                contains[1]));
                                    }
                                }
                                continue;
                            } catch (Exception exc) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除." +
                                        "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                        }
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        // A failed numeric condition cancels the event, may send the failure text,
                        // and returns, so no fireball is launched.
                        if (!Compare.compare(des)) {
                            e.setCancelled(true);
                            if (!contains[2].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR
                                        || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            contains[2]));
                                }
                            }
                            return;
                        }
                        // A passed condition sends the success text on right clicks, and the loop
                        // goes on to the next skill.
                        if (!contains[1].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR
                                    || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        contains[1]));
                            }
                        }
                    } else {
                        // An IF_ONLY_ONE_SKILL aimed at another type is skipped.
                        continue;
                    }
                }
            }
            // Every FIREBALL skill whose trigger matches the click side launches its own fireball,
            // so two matching skills launch two.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.FIREBALL) {
                    if (s.getWhenHandle() == When.RIGHT_CLICK) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            // The look direction is a unit vector passed as the launch velocity.
                            // Its UUID lets FireBallDamageListener recognise this fireball's first
                            // hit.
                            final Fireball fireball = e.getPlayer()
                                    .launchProjectile(Fireball.class, e.getPlayer().getLocation().getDirection());
                            // The whole description is stored as the damage expression, "~" and
                            // all; FireBallDamageListener fills in %thealth% with the target's
                            // health when the hit arrives.
                            FireBallDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
                        }
                    }
                    else if (s.getWhenHandle() == When.LEFT_CLICK) {
                        // Left-click twin of the branch above, with the same launch and
                        // registration.
                        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                            final Fireball fireball = e.getPlayer()
                                    .launchProjectile(Fireball.class, e.getPlayer().getLocation().getDirection());
                            FireBallDamageListener.addDamageAble(fireball.getUniqueId(), s.getDescription());
                        }
                    }
                }
            }
        }
    }

}
