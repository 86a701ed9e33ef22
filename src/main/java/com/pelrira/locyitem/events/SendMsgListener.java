/*
 * Sends fixed chat messages to a player who clicks with a configured item, once its conditions
 * hold. The item is found by display name through Control and skipped while on cooldown. IF skills
 * and SEND_MESSAGE-targeted IF_ONLY_ONE_SKILL skills are checked in turn, and a failure cancels
 * the interaction and returns. SEND_MESSAGE skills are then delivered for the matching click side.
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

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SendMsgListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Without item meta there is no display name to match, so such items are ignored.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) return;
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // A cooling item returns before any check, leaving the event uncancelled.
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the part before the first ~ of the description is the condition.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // has(vip) gives the bag id vip; owning the bag passes the skill without the
                    // comparison, and lacking it cancels.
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
                        // Any exception here, the warning above included, leaves the handler as
                        // this warning.
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // %health% is inserted as a double and %level% as an int before doInvoke and
                // Compare run.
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
            // Here IF_ONLY_ONE_SKILL entries whose fourth field names SEND_MESSAGE are checked just
            // like IF entries. Their message parts are ignored, and any failure cancels the click
            // silently.
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // This needs at least four ~ fields and a valid SkillType name in the fourth, or
                // the handler throws.
                if (SkillType.valueOf(contains[3]) != SkillType.SEND_MESSAGE) {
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
                            continue;
                        } else {
                            e.setCancelled(true);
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
                    return;
                }
            }
        }
        // Runs only when no gate above failed.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.SEND_MESSAGE) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The description is sent as stored, without the & color translation that
                        // the gate messages of the other listeners get.
                        e.getPlayer().sendMessage(s.getDescription());
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // LEFT_CLICK skills fire on left clicks at air or a block, and other handles
                    // or physical actions send nothing.
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        e.getPlayer().sendMessage(s.getDescription());
                    }
                }
            }
        }
    }
}
