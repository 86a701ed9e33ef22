/*
 * Gates and applies experience-level skills when a player clicks with a named custom item. An item
 * whose display name resolves to an LItem has its skill list scanned three times in a fixed order:
 * IF conditions, then IF_ONLY_ONE_SKILL conditions aimed at SET_LEVEL, then the SET_LEVEL skills
 * themselves. A failed condition cancels the event and returns at once, so levels change only
 * after every gate passes. Each SET_LEVEL skill whose trigger matches the click side evaluates an
 * expression and assigns the player's level from it.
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
 * Applies SET_LEVEL skills of a named item on click. Every IF check must pass first, and so must
 * every IF_ONLY_ONE_SKILL check that targets SET_LEVEL.
 */
public class SetLevelListener implements Listener {
    /**
     * Invoked for every interaction; returns without changes for items without meta, unknown names
     * or items on cooldown.
     */
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() != null && e.getItem().hasItemMeta()) {
            ItemStack item = e.getItem();
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // Items that Cooldown.isCd reports as cooling down are skipped before any condition or
            // message.
            if (Cooldown.isCd(item)) {
                return;
            }

            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    // Plain IF skills use only their first "~" field as the condition.
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        // Removing all "has(" and ")" turns "has(vip)" into the bag id "vip"
                        // passed to BagList.
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if(bag == null)
                                throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            // Owning the bag passes this condition outright, and the expression
                            // comparison below is skipped for it.
                            if (bag.hasBag(e.getPlayer())) {
                                continue;
                            } else {
                                e.setCancelled(true);
                                return;
                            }
                        }
                        catch (Exception exc) {
                            // Failures in the try block, the missing-bag warning included, are
                            // rethrown as this warning and leave the handler.
                            throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    // For a player at 20.0 health and level 5, "%level%>3" becomes "5>3" before
                    // Compare evaluates it.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // One failing IF cancels the click and prevents every later pass, including
                    // the level change.
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }

            // Description format: condition~successMessage~failMessage~targetSkillType
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    String[] contains = s.getDescription().split("~");
                    // Field 3 must name a SkillType, and skills aimed at other types are ignored;
                    // too few fields or an unknown name throws and aborts the handler.
                    if (SkillType.valueOf(contains[3]) == SkillType.SET_LEVEL) {
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            try {
                                LocyItemBag bag = BagList.getById(bagName);
                                if(bag == null)
                                    throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                if (bag.hasBag(e.getPlayer())) {
                                    // A message equal to "null", ignoring case, is suppressed, and
                                    // messages go out only on right-clicks, never on left-clicks.
                                    if (!contains[1].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                                || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                    contains[1]));
                                        }
                                    }
                                    // The bag check settles this skill without comparing its
                                    // condition as an expression.
                                    continue;
                                } else {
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
                            }
                            catch (Exception exc) {
                                throw new LocyItemWarning("警告,包"+bagName+"在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                        }
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        // PlaceholderAPI placeholders are resolved after the built-in ones, so
                        // both kinds can appear in one condition.
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        // Failure cancels the click with the fail message (field 2); success sends
                        // the success message (field 1) and moves on to the next skill.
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
                        } else {
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR
                                        || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            contains[1]));
                                }
                            }
                        }
                    } else {
                        // An IF_ONLY_ONE_SKILL that targets another type is skipped.
                        continue;
                    }
                }
            }

            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.SET_LEVEL) {
                    // Only RIGHT_CLICK and LEFT_CLICK triggers are handled; any other trigger
                    // never fires here.
                    if (s.getWhenHandle() == When.RIGHT_CLICK) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            String l = s.getDescription();
                            // Only %health% and %level% are replaced in the value expression;
                            // PlaceholderAPI is not consulted.
                            l = l.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            try {
                                int d = 0;
                                // Integer and Double results are accepted; any other result type
                                // leaves d at 0.
                                Object obj = ItemMath.jse.eval(l);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                }
                                else if (obj instanceof Double) {
                                    // Doubles are truncated toward zero, so "%level%*1.5" at level
                                    // 5 gives 7.5 and then level 7.
                                    d = (int) ((Double) obj).doubleValue();
                                }

                                // No range clamp applies, and each matching skill assigns in list
                                // order, so the last one decides the final level.
                                e.getPlayer().setLevel(d);
                            } catch (Exception e1) {
                                // Errors are printed and the loop moves on to the next skill
                                // without changing the level for this one.
                                e1.printStackTrace();
                            }
                        }
                    } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                        // Left-click handling matches the right-click branch step for step.
                        if (e.getAction() == Action.LEFT_CLICK_AIR
                                || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                            String l = s.getDescription();
                            l = l.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(l);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                }
                                else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }

                                e.getPlayer().setLevel(d);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
