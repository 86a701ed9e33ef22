/*
 * Decides whether a click with a configured item throws a boulder. The item is matched by its
 * display name, and an item on cooldown is skipped. Next, every IF skill on the item is checked,
 * then every IF_ONLY_ONE_SKILL whose field 3 names BOULDER_TOSS; either gate can cancel the event
 * and stop. Only if both gates pass does each BOULDER_TOSS skill whose When matches the click side
 * evaluate its description as an expression and pass the result to BoulderToss.use. Skill
 * descriptions are '~'-separated: field 0 is the condition, field 1 is the pass message, field 2
 * is the fail message and field 3 is the target skill type.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.skills.BoulderToss;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no state of its own; every decision comes from the item's skills, Cooldown and BagList.
 */
public class BoulderTossListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Items without meta have no display name to look up, so they are ignored before
        // getItemMeta() is called.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }

        ItemStack item = e.getItem();
        // An item takes part only if Control maps this exact display name to an LItem; any other
        // item returns with the event untouched.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }

        // An item on cooldown returns without cancelling the event, so no boulder is thrown;
        // CDListener handles the cancellation and the message for this case.
        if (Cooldown.isCd(item)) {
            return;
        }

        // First gate: every IF skill must hold, or the interaction is cancelled and nothing fires.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF) {
                continue;
            }

            // Only field 0 is read here, so an IF description needs no '~' at all.
            String[] contains = s.getDescription().split("~");
            String des = contains[0];
            if (des.startsWith("has(") && des.endsWith(")")) {
                // Every 'has(' and ')' is removed, so 'has(gold)' becomes the bag id 'gold'.
                String bagName = des.replace("has(", "").replace(")", "");

                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning(
                                "警告,包" + bagName + "在运行过程中被删除."
                                +  "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                        );
                    }
                    // Holding the bag satisfies this IF and moves on to the next skill without
                    // reaching the comparison below; lacking the bag cancels the event.
                    if (bag.hasBag(e.getPlayer())) {
                        continue;
                    }
                    e.setCancelled(true);
                    return;
                } catch (Exception exc) {
                    throw new LocyItemWarning(
                            "警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                    );
                }
            }
            // Health goes in as a raw double: with health 17.5, '%health%>10' becomes '17.5>10'.
            // Other placeholders are then passed through PlaceHolderApiInvoker before Compare
            // judges the text.
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            if (!Compare.compare(des)) {
                e.setCancelled(true);
                return;
            }
        }

        // Second gate for entries aimed at BOULDER_TOSS. Field 1 is sent when the condition holds
        // and field 2 when it fails. Each is sent only on a right click and only when it is not
        // the text 'null' in any case.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() != SkillType.IF_ONLY_ONE_SKILL) {
                continue;
            }

            String[] contains = s.getDescription().split("~");
            // Fewer than four fields or an unknown type name throws here. An IF_ONLY_ONE_SKILL
            // that targets another type is skipped.
            if (SkillType.valueOf(contains[3]) != SkillType.BOULDER_TOSS) {
                continue;
            }
            String des = contains[0];
            if (des.startsWith("has(") && des.endsWith(")")) {
                String bagName = des.replace("has(", "").replace(")", "");
                try {
                    LocyItemBag bag = BagList.getById(bagName);
                    if (bag == null) {
                        throw new LocyItemWarning(
                                "警告,包" + bagName + "在运行过程中被删除."
                                +  "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                        );
                    }
                    if (bag.hasBag(e.getPlayer())) {
                        if (!contains[1].equalsIgnoreCase("null") &&
                                (e.getAction() == Action.RIGHT_CLICK_AIR ||
                                        e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[1]));
                        }
                        continue;
                    }
                    e.setCancelled(true);
                    if (!contains[2].equalsIgnoreCase("null") &&
                            (e.getAction() == Action.RIGHT_CLICK_AIR ||
                                    e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[2]));
                    }
                    return;
                } catch (Exception exc) {
                    throw new LocyItemWarning(
                            "警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)"
                    );
                }
            }
            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
            // A failed comparison cancels and stops, so no boulder skill runs; a passing one falls
            // through to the pass message and the next entry.
            if (!Compare.compare(des)) {
                e.setCancelled(true);
                if (!contains[2].equalsIgnoreCase("null") &&
                        (e.getAction() == Action.RIGHT_CLICK_AIR ||
                                e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[2]));
                }
                return;
            }
            if (!contains[1].equalsIgnoreCase("null") &&
                    (e.getAction() == Action.RIGHT_CLICK_AIR ||
                            e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',contains[1]));
            }
        }

        // Reached only when both gates pass. An item may carry several BOULDER_TOSS skills, and
        // each one fires in turn if its When matches the click side.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.BOULDER_TOSS) {
                if (s.getWhenHandle() == When.RIGHT_CLICK &&
                        (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    String expression = s.getDescription();
                    // Here health is cast to int first, so 17.5 becomes '17'. With level 4,
                    // '%level%*2' becomes '4*2'.
                    expression = expression
                            .replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                            .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    try {
                        int d = 0;
                        // An Integer result is used as it is, and a Double is truncated, so 7.9
                        // gives 7. Any other result type leaves d at 0, which is still passed to
                        // BoulderToss.use.
                        Object obj = ItemMath.jse.eval(expression);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        BoulderToss.use(e.getPlayer(), d);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK &&
                        (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    String expression = s.getDescription();
                    expression = expression
                            .replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                            .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(expression);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        BoulderToss.use(e.getPlayer(), d);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
