/*
 * Handles a player's interaction with a held custom item and, when every gate passes, sets that
 * player's maximum health from a skill's expression. The item's display name selects the item
 * definition, and the handler stops early for plain items, unknown names or items still on
 * cooldown. Three passes run over the same skill list in order: general IF gates, then
 * IF_ONLY_ONE_SKILL gates aimed at SET_MAX_HEALTH, then the SET_MAX_HEALTH skills themselves. A
 * failed gate cancels the event and returns, so later passes never run. The chosen maximum is also
 * written into OnJoin.maxHealth under the player's name.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;
import com.pelrira.locyitem.events.notice.OnJoin;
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

public class SetMaxHealthListener implements Listener {
    /**
     * Runs for every interaction, left or right, on air or on a block; the click side matters only
     * for gate messages and for matching each skill's trigger.
     */
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        if (e.getItem() == null || !e.getItem().hasItemMeta())
            return;
        ItemStack item = e.getItem();
        // Items are looked up by display name alone, so any stack carrying the same name resolves
        // to the same definition.
        LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
        if (litem == null)
            return;
        // While the item is on cooldown nothing happens here: no gate is evaluated and no message
        // is sent.
        if (Cooldown.isCd(item))
            return;
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF) {
                // An IF skill reads only its first '~' segment, which is either a has(bagName)
                // membership test or a comparison expression.
                String[] contains = s.getDescription().split("~");
                String des = contains[0];
                if (des.startsWith("has(") && des.endsWith(")")) {
                    // Strips the wrapper, so has(vip) yields the bag id vip; every ')' in the
                    // segment is removed, not only the last one.
                    String bagName = des.replace("has(", "").replace(")", "");
                    try {
                        LocyItemBag bag = BagList.getById(bagName);
                        if (bag == null)
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        if (!bag.hasBag(e.getPlayer())) {
                            e.setCancelled(true);
                            return;
                        }
                        // A passed bag test skips the expression step below and moves on to the
                        // next gate.
                        continue;
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                }
                // Placeholders are filled before comparing: with health 18.5 and level 7,
                // %health%>=10 becomes 18.5>=10, and further placeholders are then resolved
                // through PlaceHolderApiInvoker.
                des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                // A false comparison cancels the interaction and ends handling, so every IF gate
                // on the item must pass before any SET_MAX_HEALTH skill runs.
                if (!Compare.compare(des)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                // The gate's description is laid out as condition~success message~failure
                // message~target skill type. A literal null (in any case) in either message slot
                // suppresses that message, and fewer than four segments makes the index below
                // throw.
                String[] contains = s.getDescription().split("~");
                // valueOf throws for a name that is not a SkillType constant, and nothing here
                // catches that.
                if (SkillType.valueOf(contains[3]) == SkillType.SET_MAX_HEALTH) {
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null)
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                // Messages are sent only on right-click actions, while the
                                // cancellation and early return happen for any action.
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
                    // An IF_ONLY_ONE_SKILL aimed at another skill type is skipped.
                    continue;
                }
            }
        }
        for (Skill s : litem.getAllSkill()) {
            if (s.getType() == SkillType.SET_MAX_HEALTH) {
                // The trigger must match the click side: RIGHT_CLICK accepts right-clicks on air
                // or a block, LEFT_CLICK accepts the left ones, and a skill with any other When
                // value is never applied by this listener.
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
                String health = s.getDescription();
                health = health.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                        .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                try {
                    int d = 0;
                    // The whole description is evaluated as one expression: %health%*2 at health
                    // 20.0 becomes 20.0*2, which gives a Double 40.0 truncated to 40. A result of
                    // any other type leaves the value at 0.
                    Object obj = ItemMath.jse.eval(health);
                    if (obj instanceof Integer) {
                        d = (int) obj;
                    } else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    // The new maximum also becomes the player's base, which the every-second
                    // ItemHealthListener total starts from.
                    e.getPlayer().setMaxHealth(d);
                    // Stored as a double, keyed by the player's name rather than by UUID.
                    OnJoin.maxHealth.put(e.getPlayer().getName(), (double) d);
                } catch (Exception e1) {
                    // A failed evaluation or health update only prints the stack trace and moves
                    // on to the next skill. Several SET_MAX_HEALTH skills on one item therefore
                    // each apply in list order, and the last one that succeeds decides the final
                    // maximum.
                    e1.printStackTrace();
                    continue;
                }
            }
        }
    }
}
