/*
 * Reacts to a player using an item whose display name maps to an LItem and, when its conditions
 * hold, throws ender pearls for its ENDER_PEARL skills. The skill list is walked three times in
 * order: IF skills first, then IF_ONLY_ONE_SKILL skills whose fourth field names ENDER_PEARL, then
 * the ENDER_PEARL skills themselves. A failed condition cancels the interaction and returns at
 * once, so no pearl is thrown. Each thrown pearl is registered with EnderPearlDamageListener under
 * its UUID together with the skill description, which that listener turns into damage on the first
 * living entity hit.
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
import org.bukkit.entity.EnderPearl;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class EnderPearlListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Empty-hand clicks give a null item, and items without meta carry no display name, so
        // neither can map to an LItem.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        // Only an exact match on the stored display name finds the LItem; null means the item has
        // no skills here.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // A cooled-down item returns before any checks, leaving the event uncancelled and throwing
        // nothing.
        if (Cooldown.isCd(item)) {
            return;
        }
        // Every IF skill must pass for any pearl to be thrown, on left and right clicks alike.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the first "~" field, the condition text, matters to an IF skill.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                // For "has(vip)" both replacements strip the wrapper and leave the bag id "vip" to
                // look up in BagList.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")","");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName +
                                    "在运行过程中被删除.(该异常不该反复出现，"+
                                    "若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // Owning the bag satisfies this skill and continue skips the comparison
                        // below; not owning it cancels the interaction and ends the handler.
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
                // %health% and %level% are filled in before the PlaceholderAPI expansion, so at
                // level 5 "%level%>=3" reaches Compare.compare as "5>=3".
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
            // These descriptions must hold four "~" fields: condition, success message, failure
            // message and a SkillType name; a short description makes contains[3] throw, and a
            // name that is not a SkillType makes valueOf throw IllegalArgumentException.
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // Conditions meant for another type, such as EGG, are skipped so they gate only
                // that type's listener.
                if (SkillType.valueOf(contains[3]) != SkillType.ENDER_PEARL) {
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
                            // A message field of "null", in any case, sends nothing; other text
                            // goes out with "&" colour codes translated, and only on right clicks.
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR
                                        || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        contains[1]));
                            }
                            continue;
                        }
                        else {
                            // Without the bag the interaction is cancelled, the third field is
                            // sent on right clicks, and the return keeps any pearl from being
                            // thrown.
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
                // The outcome picks a message: a false comparison cancels and sends contains[2], a
                // true one sends contains[1] and the loop moves to the next skill.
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
        // Each ENDER_PEARL skill matching the click's side throws its own pearl, so several
        // matching skills throw several pearls at once; physical actions trigger none.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.ENDER_PEARL) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The velocity vector is the player's look direction, of unit length, so
                        // the pearl travels along the line of sight.
                        EnderPearl pearl = e.getPlayer().launchProjectile(EnderPearl.class,
                                e.getPlayer().getLocation().getDirection());
                        // Registering the UUID with the raw description lets
                        // EnderPearlDamageListener evaluate the damage expression when this pearl
                        // hits.
                        EnderPearlDamageListener.addDamageAble(pearl.getUniqueId(),
                                s.getDescription());
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        EnderPearl pearl = e.getPlayer().launchProjectile(EnderPearl.class,
                                e.getPlayer().getLocation().getDirection());
                        EnderPearlDamageListener.addDamageAble(pearl.getUniqueId(),
                                s.getDescription());
                    }
                }
            }
        }
    }
}
