/*
 * Handles a player's click with a managed item that carries an Entity_TELEPORT skill, checking
 * conditions before it teleports. The held item is matched to an LItem by display name and skipped
 * while on cooldown. Three passes then run over the same skill list in order: IF skills, then
 * IF_ONLY_ONE_SKILL skills aimed at Entity_TELEPORT, which can also message the player, and last
 * the Entity_TELEPORT skills themselves. Any return in the first two passes stops the teleport
 * pass from running. Each skill packs its settings into its description as parts separated by "~".
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.skills.Teleport;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no state, so each click is judged only from the item, its skills and the player.
 */
public class EntityTeleportListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // A click with an empty hand carries no item and is ignored.
        if (e.getItem() == null) {
            return;
        }
        if (e.getItem().hasItemMeta()) {
            ItemStack item = e.getItem();
            // The display name is the lookup key; a null result means the item is not managed, and
            // the click passes untouched.
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // While the item is on cooldown the click is ignored entirely and the event is not
            // cancelled.
            if (Cooldown.isCd(item)) {
                return;
            }
            // First pass: every IF skill must hold. The first one that fails cancels the event and
            // returns, so later conditions and every skill are skipped.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    // IF skills read only the first "~" part, the condition.
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    // A condition written as has(name) tests whether the player holds the bag with
                    // that id, e.g. "has(gems)" gives bagName "gems"; replace strips every "has("
                    // and ")", so a ")" inside the name is lost too.
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        // Any Exception raised in this block is rethrown as the warning naming the
                        // bag, so the handler ends with that warning instead of going on.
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
                            // A bag condition that holds goes straight to the next skill without
                            // reaching the numeric comparison below.
                            continue;
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    // Other conditions get %health% and %level% filled in; health stays a double
                    // here, so at 20 health "%health%>10" becomes "20.0>10".
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%",
                            String.valueOf(e.getPlayer().getLevel()));
                    // PlaceholderAPI placeholders are resolved for this player after the built-in
                    // ones.
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // A false result from Compare.compare cancels the interaction and ends the
                    // handler.
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            // Second pass: an IF_ONLY_ONE_SKILL acts only for the skill type named in its fourth
            // part. Its parts are 0 condition, 1 text on success, 2 text on failure, 3 the target
            // SkillType name.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    String[] contains = s.getDescription().split("~");
                    // The fourth part must be an exact SkillType constant name, because valueOf
                    // throws for any other text; a description with fewer than four parts fails on
                    // the index.
                    if (SkillType.valueOf(contains[3]) == SkillType.Entity_TELEPORT) {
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
                                    // The literal "null", in any case, turns off the failure
                                    // message; messages go out only on right clicks, so a failed
                                    // left click is cancelled silently.
                                    if (!contains[2].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR
                                                || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                                    contains[2]));
                                        }
                                    }
                                    return;
                                }
                                // When the bag is held, the success text is sent, again on right
                                // clicks only, and the loop moves to the next skill.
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
                        // Same filling and comparison as in the first pass, with the failure
                        // message added before the return.
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%",
                                String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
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
                        // The success text is sent once for each matching IF_ONLY_ONE_SKILL that
                        // passes, so several such skills can send several messages on one click.
                        if (!contains[1].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR
                                    || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        contains[1]));
                            }
                        }
                    } else {
                        // An IF_ONLY_ONE_SKILL aimed at another skill type is skipped.
                        continue;
                    }
                }
            }
            // Third pass: every Entity_TELEPORT skill whose trigger matches the click side runs,
            // so two matching skills teleport twice on one click; a trigger other than RIGHT_CLICK
            // or LEFT_CLICK does nothing here.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.Entity_TELEPORT) {
                    if (s.getWhenHandle() == When.RIGHT_CLICK) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            // Parts: 0 damage expression, 1 range expression, 2 "t" or "f" for
                            // whether to return. A description with fewer than three parts fails
                            // on the index.
                            String[] exps = s.getDescription().split("~");
                            // Health is cut to an int before substitution here, so 19.5 health
                            // gives "19", unlike the "19.5" the condition passes use.
                            String expr = exps[0].replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            // Each value stays 0 when its expression throws or evaluates to
                            // neither an Integer nor a Double.
                            int damage = 0, range = 0;
                            boolean back = false;
                            try {
                                int d = 0;
                                // An Integer result is used as is and a Double is truncated toward
                                // zero, e.g. "%level%*1.5" at level 5 gives 7.5 and damage 7; an
                                // exception is printed, damage stays 0, and the range is still
                                // evaluated.
                                Object obj = ItemMath.jse.eval(expr);
                                if (obj instanceof Integer) {
                                    d = (Integer) obj;
                                }
                                else if (obj instanceof Double) {
                                    d = (int) (double) obj;
                                }
                                damage = d;
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                            expr = exps[1].replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(expr);
                                if (obj instanceof Integer) {
                                    d = (Integer) obj;
                                }
                                else if (obj instanceof Double) {
                                    d = (int) (double) obj;
                                }
                                range = d;
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                            // Any text other than t or f, in either case, leaves back false.
                            if (exps[2].equalsIgnoreCase("t")) {
                                back = true;
                            }
                            else if (exps[2].equalsIgnoreCase("f")) {
                                back = false;
                            }
                            // A new empty list is passed on each call.
                            Teleport.use(e.getPlayer(), damage, range, new ArrayList<>(), back);
                        }
                    }
                    else if (s.getWhenHandle() == When.LEFT_CLICK) {
                        // Left-click twin of the right-click branch: the parsing, defaults and
                        // call are the same, and only the triggering actions differ.
                        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                            //以~分割的参数组成
                            // 0:第一个数值表达式       1:第二个数值表达式      2:是否返回(t/f)
                            String[] exps = s.getDescription().split("~");
                            String expr = exps[0].replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            int damage = 0, range = 0;
                            boolean back = false;
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(expr);
                                if (obj instanceof Integer) {
                                    d = (Integer) obj;
                                }
                                else if (obj instanceof Double) {
                                    d = (int) (double) obj;
                                }
                                damage = d;
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                            expr = exps[1].replace("%health%", String.valueOf((int)e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(expr);
                                if (obj instanceof Integer) {
                                    d = (Integer) obj;
                                }
                                else if (obj instanceof Double) {
                                    d = (int) (double) obj;
                                }
                                range = d;
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                            if (exps[2].equalsIgnoreCase("t")) {
                                back = true;
                            }
                            else if (exps[2].equalsIgnoreCase("f")) {
                                back = false;
                            }
                            Teleport.use(e.getPlayer(), damage, range, new ArrayList<>(), back);
                        }
                    }
                }
            }
        }
    }
}
