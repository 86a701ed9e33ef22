/*
 * Consumes one of a registered custom item when it is clicked on the side a ONCE skill names,
 * after gating the click on the item's conditions. The handler resolves the stack by display name
 * and stops if the item is cooling down. It then checks every IF skill, then the IF_ONLY_ONE_SKILL
 * skills whose fourth field is ONCE. Finally it removes one item for the first ONCE skill that
 * matches the click side. At LOWEST priority it runs ahead of handlers registered at higher
 * priorities for the same event.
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

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class OnceListener implements Listener {
    /**
     * LOWEST priority runs first among this event's priority levels, so the item is taken before
     * handlers at later priorities see the click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(PlayerInteractEvent e) {
        // Empty hands and items without meta have no display name to look up.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // While the item is cooling down nothing is consumed.
        if (Cooldown.isCd(item)) {
            return;
        }
            // Any failing IF condition cancels the click and returns before anything is consumed.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    // A has(name) condition checks bag membership instead of comparing numbers,
                    // and a passing check moves straight on to the next skill.
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        LocyItemBag bag = null;
                        try {
                            bag = BagList.getById(bagName);
                            if (bag == null) {
                                // A bag that no longer exists raises a warning instead of
                                // cancelling, so the exception leaves the handler and nothing is
                                // consumed.
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                return;
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        continue;
                    }
                    // With level 0, "%level%>0" becomes "0>0"; a false result from Compare cancels
                    // the click and returns before anything is consumed.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            // Here IF_ONLY_ONE_SKILL conditions are enforced only when their fourth field names
            // ONCE. No success or failure messages are sent.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    // A description with fewer than four ~ fields throws on contains[3], and a
                    // type name that is not a constant makes valueOf throw.
                    String[] contains = s.getDescription().split("~");
                    if (SkillType.valueOf(contains[3]) != SkillType.ONCE) {
                        continue;
                    }
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        LocyItemBag bag = null;
                        try {
                            bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                return;
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        continue;
                    }
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.ONCE) {
                    // A ONCE skill applies only when its When matches the click side, so a skill
                    // whose When is neither RIGHT_CLICK nor LEFT_CLICK is always skipped.
                    if (!(s.getWhenHandle() == When.RIGHT_CLICK && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                            && !(s.getWhenHandle() == When.LEFT_CLICK && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK))) {
                        continue;
                    }
                    // Consumption acts on the event's item, the live stack in the hand that clicked.
                    // A stack of one is replaced with air, and a larger stack loses one, so 5
                    // becomes 4.
                    if (item.getAmount() == 1) {
                        // An off-hand click clears the off-hand; any other hand value clears the
                        // main hand through setItemInHand.
                        if (e.getHand() == EquipmentSlot.OFF_HAND) {
                            e.getPlayer().getInventory().setItemInOffHand(new ItemStack(Material.AIR));
                        } else {
                            e.getPlayer().setItemInHand(new ItemStack(Material.AIR));
                        }
                    } else {
                        item.setAmount(item.getAmount() - 1);
                    }
                    // updateInventory sends the changed stack to the client so the client's
                    // display matches the server.
                    e.getPlayer().updateInventory();
                    // Only the first ONCE skill of the clicked side is acted on, so at most one item
                    // is taken per click.
                    return;
                }
            }
    }
}
