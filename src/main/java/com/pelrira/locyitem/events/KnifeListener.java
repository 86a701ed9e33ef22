/*
 * Handles interactions with a configured item in hand by running three passes over the item's
 * skills in order: IF conditions that must all hold, then IF_ONLY_ONE_SKILL gates whose fourth
 * field names KNIFE, then each KNIFE skill whose trigger side matches the click. The item is found
 * by its display name through Control, and a click on an item that Cooldown reports as cooling
 * down is ignored before any skill is looked at. A failing condition or gate cancels the event and
 * returns, so no later pass runs; a passing one only continues the loop. KNIFE skills evaluate two
 * damage expressions with ItemMath.jse and hand the results, with two integer fields, to
 * Knife.use.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.skills.Knife;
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
 * Has no fields, so each click is decided from the event and the item's skills alone.
 */
public class KnifeListener implements Listener {
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Empty-hand clicks and items without meta have no display name to match; this check also
        // guards the getItemMeta() call below.
        if (e.getItem() == null || !e.getItem().hasItemMeta()) {
            return;
        }
        ItemStack item = e.getItem();
        // A null result means the display name matches no configured item, and the click is left
        // untouched.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null) {
            return;
        }
        if (Cooldown.isCd(item)) {
            return;
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the first ~-separated field is used as the condition; any other fields of
                // an IF description are ignored in this pass.
                String [] contains = s.getDescription().split("~");
                String des = contains[0];
                // A condition written as has(name) checks whether the player has a bag instead of
                // running a comparison: for has(gems) the two replaces leave the bag id gems. Such
                // a condition never reaches Compare, because both of its outcomes continue or
                // return.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            // Because it is thrown inside the try, this warning is caught by the
                            // handler below and thrown again as a new warning, as is any exception
                            // from getById or hasBag.
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        }
                        // One missing bag cancels the whole interaction, so no KNIFE skill runs
                        // for this click.
                        e.setCancelled(true);
                        return;
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Health goes in as the raw double, so 17.5 health gives 17.5 here, while the
                // damage expressions below cut it to 17; the text then passes through
                // PlaceHolderApiInvoker before Compare sees it.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                // Every IF skill must pass before any gate below is checked.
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
                // valueOf throws for a name that is not a SkillType. A gate aimed at another skill
                // type is skipped.
                if (SkillType.valueOf(contains[3]) != SkillType.KNIFE) {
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
                            // The success message is sent only on right clicks and only when the
                            // field is not the literal null in any letter case; the loop then
                            // moves on to the next gate.
                            if (!contains[1].equalsIgnoreCase("null")
                                    && (e.getAction() == Action.RIGHT_CLICK_AIR
                                    || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                            }
                            continue;
                        }
                        // On failure the event is cancelled and the failure message is sent under
                        // the same right-click and null rules; both branches return, so the inner
                        // return changes nothing.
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
                // Same substitution as the IF pass, so health keeps its decimal part here.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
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
                // Reached only when the comparison passes; the loop goes on to further gates, so
                // several passing gates can each send their own message for one click.
                if (!contains[1].equalsIgnoreCase("null")
                        && (e.getAction() == Action.RIGHT_CLICK_AIR
                        || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                }
            }
        }
        // Each KNIFE skill whose trigger side matches the action fires, so an item with two
        // matching KNIFE skills calls Knife.use twice for one click.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.KNIFE) {
                // Only RIGHT_CLICK and LEFT_CLICK triggers are handled; a KNIFE skill with any
                // other When value never fires here.
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() == Action.RIGHT_CLICK_AIR
                            || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // The description needs four ~-separated fields: normal damage expression,
                        // crit damage expression, an integer crit chance and an integer passed as
                        // the last Knife.use argument; fewer fields throw
                        // ArrayIndexOutOfBoundsException when indexed.
                        String [] expressions = s.getDescription().split("~");
                        int normalDamage = 0;
                        int critDamage = 0;
                        // Health is cast to int before substitution, so 17.5 health becomes 17 in
                        // the expression.
                        String expr = expressions[0].replace("%health%",
                                String.valueOf((int) e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            // An Integer result is taken as it is, a Double is truncated toward
                            // zero (7.9 gives 7), and any other result type leaves 0.
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (Integer) obj;
                            } else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            normalDamage = d;
                        } catch (Exception e1) {
                            // A failed evaluation is only logged, so normalDamage stays 0 and
                            // Knife.use is still called.
                            e1.printStackTrace();
                        }
                        expr = expressions[1].replace("%health%",
                                String.valueOf((int) e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (Integer) obj;
                            } else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            critDamage = d;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Integer.valueOf throws NumberFormatException for a field such as 12.5,
                        // and nothing in this handler catches it.
                        long critChance = Integer.valueOf(expressions[2]);
                        Knife.use(e.getPlayer(), normalDamage, critDamage, critChance, Integer.valueOf(expressions[3]));
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    // The left-click branch repeats the right-click steps line for line, so a
                    // change to the parsing has to be made in both branches.
                    if (e.getAction() == Action.LEFT_CLICK_AIR
                            || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                        String [] expressions = s.getDescription().split("~");
                        int normalDamage = 0;
                        int critDamage = 0;
                        String expr = expressions[0].replace("%health%",
                                String.valueOf((int) e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (Integer) obj;
                            } else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            normalDamage = d;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        expr = expressions[1].replace("%health%",
                                String.valueOf((int) e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        try {
                            int d = 0;
                            Object obj = ItemMath.jse.eval(expr);
                            if (obj instanceof Integer) {
                                d = (Integer) obj;
                            } else if (obj instanceof Double) {
                                d = (int) (double) obj;
                            }
                            critDamage = d;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        long critChance = Integer.valueOf(expressions[2]);
                        Knife.use(e.getPlayer(), normalDamage, critDamage, critChance, Integer.valueOf(expressions[3]));
                    }
                }
            }
        }
    }
}
