/*
 * Handles a player's interaction with a held custom item and, when every gate passes, starts a
 * slow circle effect at the player for each matching SLOW_CIRCLE skill. The item definition is
 * found by display name, and the handler stops early for plain items, unknown names or items on
 * cooldown. The general IF gates run first, then IF_ONLY_ONE_SKILL gates aimed at SLOW_CIRCLE,
 * then the circle skills. Any failed gate cancels the event and returns before the later passes
 * run. Each circle skill's '~'-separated description supplies the radii, the timing, an effect, a
 * damage expression and a total duration, all handed to Effects.SlowCircle.display.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.effects.Effects;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.Compare;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.Cooldown;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;
import com.pelrira.locyitem.util.LocyItemBag;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SlowCircleListener implements Listener {
    /**
     * Fires for every click type; the action only decides which gate messages are sent and which
     * skills' triggers match.
     */
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null || !e.getItem().hasItemMeta())
            return;
        ItemStack item = e.getItem();
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null)
            return;
        // An item on cooldown is ignored entirely, so neither gates nor circles run.
        if (Cooldown.isCd(item))
            return;
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // The first '~' segment is the whole condition: has(bagName) for a bag test,
                // otherwise a comparison with placeholders.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null)
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        if (!bag.hasBag(e.getPlayer())) {
                            e.setCancelled(true);
                            return;
                        }
                        // The bag exists and the player has it, so the expression step is skipped
                        // and the next gate is checked.
                        continue;
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // At level 12, %level%>=30 becomes 12>=30, which fails and cancels the interaction
                // below.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // The gate is laid out as condition~success message~failure message~target skill
                // type, and a literal null (in any case) in a message slot suppresses that
                // message.
                String[] contains = s.getDescription().split("~");
                // A target name that is not a SkillType constant makes valueOf throw, and nothing
                // here catches that.
                if (SkillType.valueOf(contains[3]) == SkillType.SLOW_CIRCLE) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null)
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                // Both messages are limited to right-click actions, while a failed
                                // gate cancels and returns for left-clicks too.
                                if (!contains[2].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                    }
                                }
                                return;
                            } else {
                                if (!contains[1].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                    }
                                }
                            }
                        } catch (Exception exc) {
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    } else {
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
                        } else {
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }
                    }
                } else {
                    // A gate targeting a different skill type is skipped.
                    continue;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.SLOW_CIRCLE) {
                // Only RIGHT_CLICK and LEFT_CLICK triggers are honoured, each matching clicks on
                // air or a block; any other When value is skipped.
                if (s.getWhenHandle() == When.RIGHT_CLICK) {
                    if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
                        continue;
                    }
                } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                    if (e.getAction() != Action.LEFT_CLICK_AIR && e.getAction() != Action.LEFT_CLICK_BLOCK) {
                        continue;
                    }
                } else {
                    continue;
                }
                // The circle is laid out as biggest radius~smallest radius~radius
                // step~interval~effect name~damage expression~total time. For example,
                // 8~2~1~5~NAME~%level%*2~100 at level 5 gives radii 8 and 2, step 1, interval 5
                // and total 100, with 5*2 as the damage expression. Fewer than seven segments
                // throws on indexing.
                String[] line = s.getDescription().split("~");
                String biggestRadius = line[0];
                String smallestRadius = line[1];
                String radiusSplit = line[2];
                String time = line[3];
                String effectId = line[4];
                String d = line[5];
                String allTime = line[6];
                // None of these parses is inside a try, so a non-integer field or an unknown
                // Effect name ends the handler with an exception and no circle is shown.
                int bRadius = Integer.valueOf(biggestRadius);
                int sRadius = Integer.valueOf(smallestRadius);
                int radiusS = Integer.valueOf(radiusSplit);
                int splitTime = Integer.valueOf(time);
                Effect effect = Effect.valueOf(effectId);
                int allTimeI = Integer.valueOf(allTime);
                int damage = 0;
                // Only the damage segment gets the %health% and %level% substitution; the
                // placeholder API is not applied here, unlike in the gate expressions.
                String after = d.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                try {
                    int dd = 0;
                    // Integer results are used as they are and Double results are truncated:
                    // %health%/3 at health 20.0 gives 6.666… and a damage of 6. Any other result
                    // type keeps 0.
                    Object obj = ItemMath.jse.eval(after);
                    if (obj instanceof Integer) {
                        dd = (int) obj;
                    } else if (obj instanceof Double) {
                        dd = (int) (double) obj;
                    }
                    damage = dd;
                } catch (Exception e1) {
                    // An evaluation error only prints its stack trace, and the circle is still
                    // displayed with damage 0.
                    e1.printStackTrace();
                }
                // Receives the player's location at click time and the player, with the parsed
                // values in description order and a fixed 1 between the interval and the effect.
                Effects.SlowCircle.display(e.getPlayer().getLocation(), bRadius, sRadius, radiusS, splitTime,
                        1, effect, e.getPlayer(), damage, allTimeI);
            }
        }
    }
}
