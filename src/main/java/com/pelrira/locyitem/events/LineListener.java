/*
 * Handles player clicks with a configured item: it checks the item's conditions, then draws line
 * skills from the player to a computed point. The item is matched to an LItem by its display name
 * and is ignored while Cooldown reports it cooling down. Its skills are scanned in three passes,
 * in order: IF conditions, then IF_ONLY_ONE_SKILL conditions aimed at LINE, then LINE skills for
 * the matching click side. A failed condition cancels the event and returns before any line is
 * drawn. Each skill packs its settings into a description split on '~', and any exception ends
 * processing for that click.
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

/**
 * Holds no state; Bukkit calls onClick only after an instance is registered as a listener with the
 * plugin manager.
 */
public class LineListener implements Listener {
    /**
     * Runs at the default priority and without ignoreCancelled, so it still runs for clicks
     * another listener has already cancelled.
     */
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        try {
            // Clicks with an empty hand or with an item that has no meta are ignored, which also
            // guards the getItemMeta call below.
            if (e.getItem() == null || !e.getItem().hasItemMeta()) {
                return;
            }
            ItemStack item = e.getItem();
            // Items are identified only by display name, so any item renamed to a configured name
            // matches. A null result means the item is not one of this plugin's and the click is
            // left alone.
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // A cooling-down item does nothing at all, with no condition checks, messages or
            // lines.
            if (Cooldown.isCd(item)) {
                return;
            }
            // Every IF skill must pass. The first one that fails cancels the event and returns, so
            // the later passes never run for that click.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF) {
                    // Only the first '~' segment is the condition, so "has(vip)~x" yields
                    // "has(vip)".
                    String[] contains = s.getDescription().split("~");
                    String des = contains[0];
                    if (des.startsWith("has(") && des.endsWith(")")) {
                        // This strips every "has(" and ")" in the text, so "has(vip)" gives the
                        // bag id "vip".
                        String bagName = des.replace("has(", "").replace(")", "");
                        try {
                            LocyItemBag bag = BagList.getById(bagName);
                            if (bag == null) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            // A player who lacks the bag gets the click cancelled with no message.
                            if (!bag.hasBag(e.getPlayer())) {
                                e.setCancelled(true);
                                return;
                            }
                        } catch (Exception exc) {
                            // Any exception from the lookup or from hasBag, including the warning
                            // thrown just above, is caught here and rethrown as the same warning,
                            // which the outer catch then prints.
                            throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                        }
                    } else {
                        // Built-in placeholders are filled first, then PlaceHolderApiInvoker runs.
                        // Health is a double, so at 20 health "%health%>10" becomes "20.0>10"
                        // before it is passed to Compare.compare.
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                        des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                        if (!Compare.compare(des)) {
                            e.setCancelled(true);
                            return;
                        }
                    }
                }
            }
            // Conditional skills that also carry messages use the layout
            // condition~successMessage~failureMessage~targetType.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    String[] contains = s.getDescription().split("~");
                    // SkillType.valueOf throws on an unknown name, and the outer catch turns that
                    // into a printed stack trace that ends the click. Only conditions aimed at
                    // LINE are checked by this listener.
                    if (SkillType.valueOf(contains[3]) == SkillType.LINE) {
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            try {
                                LocyItemBag bag = BagList.getById(bagName);
                                if (bag == null) {
                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    // The literal "null", in any case, disables a message.
                                    // Messages are sent only for right clicks, so a left click
                                    // passes or fails silently.
                                    if (!contains[2].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                    }
                                    return;
                                } else {
                                    // On success, processing goes on, so later IF_ONLY_ONE_SKILL
                                    // and LINE skills still run.
                                    if (!contains[1].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                    }
                                }
                            } catch (Exception exc) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                        } else {
                            // Placeholders are filled the same way as in the IF pass, so both
                            // passes accept the same condition text.
                            des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth()))
                                    .replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                            des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                            if (!Compare.compare(des)) {
                                e.setCancelled(true);
                                if (!contains[2].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                }
                                return;
                            } else {
                                if (!contains[1].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }
                    } else {
                        // A conditional skill aimed at another type is skipped.
                        continue;
                    }
                }
            }
            // Draws every LINE skill whose trigger side matches the click, so several LINE skills
            // on one item all fire. The description layout is
            // xExpr~yExpr~zExpr~EffectName~damageExpr~time.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.LINE) {
                    if (s.getWhenHandle() == When.RIGHT_CLICK) {
                        // Physical actions, such as stepping on a pressure plate, fall through
                        // both branches and draw nothing.
                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                            String[] des = s.getDescription().split("~");
                            int x, y, z, time, damage;
                            // Values default to 0, so an expression that fails to evaluate puts
                            // that value at 0 and the line is still drawn.
                            x = y = z = time = damage = 0;
                            String line = des[0];
                            // %h% is replaced first, with the value of Move.getX, and %player%
                            // with the block X. At block X 10, "%player%+5" becomes "10+5" and
                            // evaluates to 15.
                            line = line.replace("%h%", String.valueOf(Move.getX(e.getPlayer())))
                                    .replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX()));
                            try {
                                int d = 0;
                                // A Double result is truncated toward zero, so 7.9 gives 7 and
                                // -2.5 gives -2. Any other result type leaves d at 0.
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                x = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            line = des[1];
                            // The Y expression supports only %player%, the block Y; %h% is not
                            // substituted on this axis.
                            line = line.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                y = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            line = des[2];
                            line = line.replace("%h%", String.valueOf(Move.getZ(e.getPlayer())))
                                    .replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                z = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Unlike the expressions, a non-numeric time, an unknown Effect name
                            // or a description with fewer than six segments throws outside the
                            // inner try blocks. The outer catch then ends the click without
                            // drawing.
                            time = Integer.valueOf(des[5]);
                            Effect effect = Effect.valueOf(des[3]);

                            line = des[4];
                            // Damage may use %level% and %health%; at level 3, "%level%*2" gives
                            // 6.
                            line = line.replace("%level%", String.valueOf(e.getPlayer().getLevel()))
                                    .replace("%health%", String.valueOf(e.getPlayer().getHealth()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                damage = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // The start is the player's exact location. The end is built from the
                            // integer results in the player's world, for example (15, 64, -3) when
                            // the player stands at block (10, 64, -3) and the X expression is
                            // "%player%+5".
                            Effects.Line.display(e.getPlayer().getLocation(), new Location(e.getPlayer().getWorld(), x, y, z), effect, e.getPlayer(), damage, time);
                        }
                    } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                        // The left-click branch repeats the right-click computation step for step,
                        // so a change to the description layout must be made in both.
                        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                            String[] des = s.getDescription().split("~");
                            int x, y, z, time, damage;
                            x = y = z = time = damage = 0;
                            String line = des[0];
                            // The X placeholders are replaced in the same order as in the
                            // right-click branch: %h% before %player%.
                            line = line.replace("%h%", String.valueOf(Move.getX(e.getPlayer()))).replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                x = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            line = des[1];
                            line = line.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                y = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            line = des[2];
                            line = line.replace("%h%", String.valueOf(Move.getZ(e.getPlayer())))
                                    .replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                z = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // The time and effect are parsed here too, so bad values abort the
                            // left-click branch the same way.
                            time = Integer.valueOf(des[5]);
                            Effect effect = Effect.valueOf(des[3]);

                            line = des[4];
                            line = line.replace("%level%", String.valueOf(e.getPlayer().getLevel()))
                                    .replace("%health%", String.valueOf(e.getPlayer().getHealth()));
                            try {
                                int d = 0;
                                Object obj = ItemMath.jse.eval(line);
                                if (obj instanceof Integer) {
                                    d = ((Integer) obj).intValue();
                                } else if (obj instanceof Double) {
                                    d = (int) ((Double) obj).doubleValue();
                                }
                                damage = d;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            Effects.Line.display(e.getPlayer().getLocation(), new Location(e.getPlayer().getWorld(), x, y, z), effect, e.getPlayer(), damage, time);
                        }
                    }

                }
            }
        } catch (Exception e1) {
            // Every exception, including the bag warnings, ends here and is printed. Skills after
            // the failing one are not processed for this click.
            e1.printStackTrace();
            // This catch does not cancel the event, so a failure while drawing lines leaves the
            // click to proceed as normal.
            return;
        }
    }
}
