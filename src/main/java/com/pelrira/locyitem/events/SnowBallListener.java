/*
 * Handles a player's click with a custom item, looked up by its display name, and launches
 * snowballs for its SNOW_BALL skills. Three passes run over the same skill list in order: every IF
 * skill must pass, then every IF_ONLY_ONE_SKILL skill aimed at SNOW_BALL must pass, and only then
 * are snowballs launched. A failed condition cancels the event and returns, so later passes never
 * run. Each launched snowball's UUID and damage expression go to SnowBallDamageListener, which
 * applies the expression on its first living hit.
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
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Launches a snowball for each SNOW_BALL skill on a custom item, found by display name, once all
 * IF conditions and the IF_ONLY_ONE_SKILL conditions aimed at SNOW_BALL pass.
 */
public class SnowBallListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null)
            return;
        if (!e.getItem().hasItemMeta())
            return;
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null)
            return;
        // An item on cooldown does nothing, and the event is left as it is.
        if (Cooldown.isCd(item))
            return;
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // Only the part before the first "~" is the condition; any further fields are
                // ignored for IF skills.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                // A condition of the form has(name) checks the named bag; "has(gems)" gives the
                // bag id "gems" once "has(" and ")" are stripped.
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null) {
                            throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                        // A held bag passes this skill and, through continue, skips the expression
                        // check below; a missing bag cancels the click.
                        if (bag.hasBag(e.getPlayer())) {
                            continue;
                        }else {
                            e.setCancelled(true);
                            return;
                        }
                    }catch (Exception exc) {
                        throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Other conditions get %health% and %level% filled from the player, then
                // placeholders from PlaceHolderApiInvoker, before Compare.compare decides;
                // "%level%>=10" becomes "30>=10" for a level 30 player.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // Fields are condition~pass message~fail message~target type; a description with
                // fewer than four fields throws ArrayIndexOutOfBoundsException at contains[3].
                String[] contains = s.getDescription().split("~");
                // The target must be a SkillType constant name or valueOf throws. A skill whose
                // target is not SNOW_BALL is skipped.
                if (SkillType.valueOf(contains[3]) == SkillType.SNOW_BALL) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                        "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            if (bag.hasBag(e.getPlayer())) {
                                // Messages go out only on right-clicks and are skipped when the
                                // field reads "null" in any letter case; & colour codes are
                                // translated.
                                if (!contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                // As in the IF pass, a held bag skips the expression check for
                                // this skill.
                                continue;
                            }else {
                                e.setCancelled(true);
                                if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                return;
                            }
                        }catch (Exception exc) {
                            throw new LocyItemWarning("警告," +"包" + bagName + "在运行过程中被删除." +
                                    "(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    }
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    // Unlike the IF pass, both outcomes can message the player: the fail message
                    // on cancel, the pass message otherwise.
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        if (!contains[2].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                        return;
                    }else {
                        if (!contains[1].equalsIgnoreCase("null") && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                    }
                }else {
                    continue;
                }
            }
        }
        // Reached only when no condition cancelled; each matching SNOW_BALL skill launches its own
        // snowball, so two such skills fire two.
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.SNOW_BALL) {
                // A RIGHT_CLICK skill fires only on right-click actions on air or block, a
                // LEFT_CLICK skill only on the left-click ones; any other When value never fires.
                if (s.getWhenHandle() == When.RIGHT_CLICK && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // The look direction, a unit vector, is passed as the launch velocity.
                    Snowball snowball = e.getPlayer().launchProjectile(Snowball.class, e.getPlayer().getLocation().getDirection());
                    // The whole description is stored as the damage expression, to be evaluated
                    // when the snowball hits.
                    SnowBallDamageListener.addDamageAble(snowball.getUniqueId(), s.getDescription());
                }else if (s.getWhenHandle() == When.LEFT_CLICK && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    Snowball snowball = e.getPlayer().launchProjectile(Snowball.class, e.getPlayer().getLocation().getDirection());
                    SnowBallDamageListener.addDamageAble(snowball.getUniqueId(), s.getDescription());
                }
            }
        }
    }

}
