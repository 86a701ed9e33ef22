/*
 * Handles a player's interaction with an item whose display name maps to an LItem and, once the
 * item's conditions pass, throws eggs for its EGG skills. Three passes run over the same skill
 * list in a fixed order: IF skills are checked first, then IF_ONLY_ONE_SKILL skills whose fourth
 * field names EGG, then EGG skills launch projectiles. A failed condition cancels the event and
 * returns, so no later pass runs and no egg is thrown. Each thrown egg's UUID and skill
 * description are handed to EggDamageListener, which is left to apply the damage on impact.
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
import org.bukkit.entity.Egg;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class EggListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // getItem is null for an empty-hand click, and an item without meta has no display name to
        // look up, so both are ignored.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        // The lookup key is the display name exactly as stored on the item's meta; any other name
        // returns null and the click is skipped.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // When Cooldown.isCd reports the item, the click is ignored before any condition or skill
        // runs, and the event is left uncancelled.
        if (Cooldown.isCd(item)) {
            return;
        }
        // IF skills gate every EGG skill on this item whatever the click type, and the first one
        // that fails ends the handler.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // The description is split on "~"; IF skills read only the first field, the
                // condition.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                // A condition like "has(vip)" yields bagName "vip" once both replacements strip
                // the wrapper, and that id must still exist in BagList.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")","");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName +
                                    "在运行过程中被删除.(该异常不该反复出现，"+
                                    "若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // Holding the bag passes this skill and skips the placeholder comparison
                        // below through continue; lacking it cancels the interaction and stops all
                        // later passes.
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        }
                        else {
                            e.setCancelled(true);
                            return;
                        }
                    }catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName +
                                "在运行过程中被删除.(该异常不该反复出现，"+
                                "若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Built-in placeholders are replaced before the PlaceholderAPI expansion: with
                // 20.0 health, "%health%>10" becomes "20.0>10", and that text is what
                // Compare.compare judges.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%",String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            // IF_ONLY_ONE_SKILL descriptions need four "~" fields: condition, success message,
            // failure message and a SkillType name; fewer fields make contains[3] throw, and an
            // unknown name makes valueOf throw IllegalArgumentException.
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // Conditions aimed at another skill type, such as ENDER_PEARL, are skipped here so
                // they only gate that type's listener.
                if (SkillType.valueOf(contains[3]) != SkillType.EGG) {
                    continue;
                }
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")","");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName +
                                    "在运行过程中被删除.(该异常不该反复出现，"+
                                    "若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            // The literal "null", in any case, turns a message off; messages are
                            // sent only on right clicks, with "&" colour codes translated, so left
                            // clicks pass or fail silently.
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR
                                        || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        contains[1]));
                            }
                            continue;
                        }
                        else {
                            // Failing the bag check cancels the event, sends the third field on
                            // right clicks and returns before any egg is launched.
                            e.setCancelled(true);
                            if (!contains[2].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR
                                        || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            contains[2]));
                            }
                            return;
                        }
                    }catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName +
                                "在运行过程中被删除.(该异常不该反复出现，"+
                                "若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%",String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                // Unlike IF skills, the comparison also picks a message: failure cancels and sends
                // contains[2], success sends contains[1] and moves on to the next skill.
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    contains[2]));
                    }
                    return;
                }
                else {
                    if (!contains[1].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    contains[1]));
                    }
                }
            }
        }
        // Each EGG skill whose trigger matches the click launches its own egg, so two matching
        // skills throw two eggs in one click; physical actions match neither trigger.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.EGG) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The velocity passed is the player's facing direction, a unit vector, so
                        // the egg flies along the look line.
                        Egg egg = e.getPlayer().launchProjectile(Egg.class,
                                e.getPlayer().getLocation().getDirection());
                        // The description is stored unparsed under the egg's UUID so the damage
                        // listener can match a hit back to this skill.
                        EggDamageListener.addDamageAble(egg.getUniqueId(),
                                s.getDescription());
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        Egg egg = e.getPlayer().launchProjectile(Egg.class,
                                e.getPlayer().getLocation().getDirection());
                        EggDamageListener.addDamageAble(egg.getUniqueId(),
                                s.getDescription());
                    }
                }
            }
        }
    }
}
