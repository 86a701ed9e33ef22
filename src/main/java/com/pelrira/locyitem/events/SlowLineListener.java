/*
 * Handles a player's click with an item whose display name Control.getByItemName maps to an LItem,
 * and runs that item's SLOW_LINE skills. A click passes three stages in order. First, every IF
 * skill on the item must pass. Next, every IF_ONLY_ONE_SKILL gate whose fourth field names
 * SLOW_LINE must pass. Only then does each SLOW_LINE skill bound to the clicked side fire. A
 * failed gate cancels the interaction and returns before any skill fires. A firing skill reads its
 * "~"-separated fields, fills in player placeholders, evaluates them through ItemMath.jse.eval,
 * and passes the player's location, a computed target location, an Effect, a damage value and a
 * time to Effects.SlowLin.display.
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
import com.pelrira.locyitem.util.Move;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SlowLineListener implements Listener {

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Any Exception ends the handler and is printed. This includes out-of-range description
        // fields, unknown enum names and a non-integer time, so a malformed skill does nothing.
        try {
            // Clicks with an empty hand and items without meta are ignored; only the display name
            // is passed to the LItem lookup.
            if (e.getItem() == null) {
                return;
            }
            if (!e.getItem().hasItemMeta()) {
                return;
            }
            ItemStack item = e.getItem();
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // While Cooldown.isCd reports the stack, nothing happens and the event is left
            // uncancelled.
            if (Cooldown.isCd(item)) {
                return;
            }
            // IF skills read only the first "~" field. A "has(name)" condition checks bag
            // membership. Any other condition gets %health% and %level% filled in, then goes
            // through the placeholder invoker, and must then make Compare.compare return true. The
            // first failure cancels the click and returns without a message.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() != SkillType.IF) {
                    continue;
                }
                String[] des = s.getDescription().split("~");
                String dess = des[0];
                //判断1 包判断
                if (dess.startsWith("has(") && dess.endsWith(")")) {
                    // For "has(mybag)" the two replaces leave "mybag"; they remove every "has("
                    // and ")" in the field, not only the outer pair.
                    String bagName = dess.replace("has(", "").replace(")", "");
                    LocyItemBag bag;
                    // A lookup that throws and a lookup that returns null both raise the same
                    // LocyItemWarning message, so the two cases cannot be told apart from it.
                    try {
                        bag = BagList.getById(bagName);
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (bag == null) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (!bag.hasBag(e.getPlayer())) {
                        e.setCancelled(true);
                        return;
                    }
                    // A passed bag check is a complete condition: the comparison below is skipped
                    // for it.
                    continue;
                }
                // With health 20.0 and level 5, "%health%>=%level%" becomes "20.0>=5" before
                // placeholder expansion; getHealth is a double, so its text always has a decimal
                // part.
                dess = dess.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                dess = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), dess);
                if (!Compare.compare(dess)) {
                    e.setCancelled(true);
                    return;
                }
            }
            // IF_ONLY_ONE_SKILL gates use four fields: condition, pass message, fail message and
            // the skill type they guard. A message field of "null" in any letter case sends
            // nothing. Messages go out only on right clicks, so a failed left click is cancelled
            // without notice.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() != SkillType.IF_ONLY_ONE_SKILL) {
                    continue;
                }
                String[] des = s.getDescription().split("~");
                // The guarded type is parsed before the condition, so it must be a valid name even
                // on gates that are then skipped.
                SkillType type = SkillType.valueOf(des[3]);
                if (type != SkillType.SLOW_LINE) {
                    // A gate that names another type is skipped.
                    continue;
                }
                String dess = des[0];
                //判断1 包判断
                if (dess.startsWith("has(") && dess.endsWith(")")) {
                    String bagName = dess.replace("has(", "").replace(")", "");
                    LocyItemBag bag;
                    try {
                        bag = BagList.getById(bagName);
                    } catch (Exception exc) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (bag == null) {
                        throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                    }
                    if (!bag.hasBag(e.getPlayer())) {
                        e.setCancelled(true);
                        if (!des[2].equalsIgnoreCase("null")) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', des[2]));
                            }
                        }
                        return;
                    }
                    // A passed bag gate sends the pass message and, as in the IF stage, skips the
                    // comparison.
                    if (!des[1].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', des[1]));
                        }
                    }
                    continue;
                }
                dess = dess.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                dess = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), dess);
                // Pass messages from gates checked earlier in this loop have already been sent
                // when a later gate fails and cancels.
                if (!Compare.compare(dess)) {
                    e.setCancelled(true);
                    if (!des[2].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', des[2]));
                        }
                    }
                    return;
                } else {
                    if (!des[1].equalsIgnoreCase("null")) {
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', des[1]));
                        }
                    }
                }
            }
            // Each SLOW_LINE skill fires on its own, so two such skills on one item give two
            // effects per click. The right- and left-click branches differ only in the When value
            // and the Action pair they match.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() != SkillType.SLOW_LINE) {
                    continue;
                }
                if (s.getWhenHandle() == When.RIGHT_CLICK && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // Fields in order are x, y and z expressions for the target, an Effect name, a
                    // damage expression and an integer time.
                    String[] des = s.getDescription().split("~");
                    int x = 0, y = 0, z = 0, time = 0;
                    String line = "";
                    int damage = 0;
                    //x
                    line = des[0].replace("%h%", String.valueOf(Move.getX(e.getPlayer()))).replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX()));
                    try {
                        int d = 0;
                        // Only Integer and Double results are used, and a Double is truncated
                        // toward zero (7.9 gives 7, -2.5 gives -2). Any other result type leaves
                        // 0. If eval throws, the trace is printed and the coordinate keeps its
                        // initial 0, so the effect still runs toward that axis value.
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        x = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //y
                    line = "";
                    // y replaces only %player%, with the block Y; a %h% here reaches eval
                    // unchanged.
                    line = des[1].replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        y = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //z
                    line = "";
                    // z mirrors x, using Move.getZ for %h% and the block Z for %player%.
                    line = des[2].replace("%h%", String.valueOf(Move.getZ(e.getPlayer()))).replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        z = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // time and the Effect are parsed before damage is evaluated, so a bad value in
                    // either stops this skill before its damage expression runs.
                    time = Integer.valueOf(des[5]);
                    Effect effect = Effect.valueOf(des[3]);
                    //伤害
                    line = "";
                    // Damage uses the clicking player's level and health; "%level%*2" at level 5
                    // gives 10. The same truncation and 0 fallback as for the coordinates apply.
                    line = des[4].replace("%level%", String.valueOf(e.getPlayer().getLevel())).replace("%health%", String.valueOf(e.getPlayer().getHealth()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        damage = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //调用特效发射
                    Effects.SlowLin.display(e.getPlayer().getLocation(), new Location(e.getPlayer().getWorld(), x, y, z), effect, e.getPlayer(), damage, time);
                } else if (s.getWhenHandle() == When.LEFT_CLICK && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    // Left-click branch: it repeats the right-click parsing field for field, and
                    // each copy reads the description in the same order.
                    String[] des = s.getDescription().split("~");
                    int x = 0, y = 0, z = 0, time = 0;
                    String line = "";
                    int damage = 0;
                    //x
                    line = des[0].replace("%h%", String.valueOf(Move.getX(e.getPlayer()))).replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        x = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //y
                    line = "";
                    line = des[1].replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        y = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //z
                    line = "";
                    line = des[2].replace("%h%", String.valueOf(Move.getZ(e.getPlayer()))).replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        z = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    time = Integer.valueOf(des[5]);
                    Effect effect = Effect.valueOf(des[3]);
                    //伤害
                    line = "";
                    // Here too the damage placeholders come from the clicking player, not from any
                    // target.
                    line = des[4].replace("%level%", String.valueOf(e.getPlayer().getLevel())).replace("%health%", String.valueOf(e.getPlayer().getHealth()));
                    try {
                        int d = 0;
                        Object obj = ItemMath.jse.eval(line);
                        if (obj instanceof Integer) {
                            d = (int) obj;
                        } else if (obj instanceof Double) {
                            d = (int) (double) obj;
                        }
                        damage = d;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //调用特效发射
                    Effects.SlowLin.display(e.getPlayer().getLocation(), new Location(e.getPlayer().getWorld(), x, y, z), effect, e.getPlayer(), damage, time);
                }
            }
        } catch (Exception e1) {
            // Printed, like the per-expression catches above.
            e1.printStackTrace();
            return;
        }
    }
}
