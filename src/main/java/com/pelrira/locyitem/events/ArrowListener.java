/*
 * Gates a custom item's click on its conditions and then fires skill arrows. onClick maps the held
 * item to an LItem by display name and skips it while it is on cooldown. It then walks the item's
 * skills three times: first IF conditions, then IF_ONLY_ONE_SKILL conditions aimed at ARROW, then
 * ARROW skills whose click side matches. A failed condition cancels the event and returns, so no
 * arrow is launched. Each arrow is registered with ArrowDamageListener, for its damage expression,
 * and with ArrowPickUpListener.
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
import org.bukkit.entity.Arrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ArrowListener implements Listener {
    @EventHandler
    public void onClick (PlayerInteractEvent e) {
        if (e.getItem() == null) return;
        if (!e.getItem().hasItemMeta()) return;
        ItemStack item = e.getItem();
        // Only an item whose display name Control.getByItemName resolves is handled; on null the
        // event is left untouched.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        // An item on cooldown returns without cancelling the event or firing anything.
        if (Cooldown.isCd(item))
            return;
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // A description splits on ~ into the condition, the pass message, the fail message
                // and, for IF_ONLY_ONE_SKILL, a skill type. A message equal to "null" in any case
                // is not sent, and messages go out only on right clicks. Split drops trailing
                // empty parts, so a missing part throws when it is read.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                // A has(name) condition only checks that the player has that bag. Having it sends
                // the pass message and moves to the next skill without the placeholder comparison;
                // lacking it cancels the event and returns.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                            continue;
                        } else {
                            e.setCancelled(true);
                            if (!contains[2].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                            }
                            return;
                        }
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Other conditions get %health% and %level% filled in, for example 20.0 and 12,
                // then PlaceholderAPI placeholders, and Compare.compare decides on the result.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                        }
                    }
                    return;
                }
                if (!contains[1].equalsIgnoreCase("null")) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            // Repeats the IF checks for IF_ONLY_ONE_SKILL skills; SkillType.valueOf throws
            // IllegalArgumentException if the fourth part is not a constant name.
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                String[] contains = s.getDescription().split("~");
                // The fourth part names the guarded skill type. Conditions naming anything but
                // ARROW are skipped here.
                if (SkillType.valueOf(contains[3]) != SkillType.ARROW) {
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
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                            continue;
                        } else {
                            e.setCancelled(true);
                            if (!contains[2].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                            }
                            return;
                        }
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                        }
                    }
                    return;
                }
                if (!contains[1].equalsIgnoreCase("null")) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }
            }
        }
        // Each ARROW skill whose When matches the click side launches its own arrow, so two
        // matching skills fire two arrows; the event is not cancelled here.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.ARROW) {
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The look direction is used as the velocity vector. The arrow's UUID is
                        // registered at once so that its later hit finds the expression.
                        Arrow arrow = e.getPlayer().launchProjectile(Arrow.class,
                                e.getPlayer().getLocation().getDirection());
                        ArrowDamageListener.addDamageAble(arrow.getUniqueId(), s.getDescription());
                        ArrowPickUpListener.addUUID(arrow.getUniqueId());
                    }
                }
                else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        Arrow arrow = e.getPlayer().launchProjectile(Arrow.class,
                                e.getPlayer().getLocation().getDirection());
                        ArrowDamageListener.addDamageAble(arrow.getUniqueId(), s.getDescription());
                        ArrowPickUpListener.addUUID(arrow.getUniqueId());
                    }
                }
            }
        }
    }
}
