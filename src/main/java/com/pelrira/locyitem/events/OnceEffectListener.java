/*
 * Plays a world effect at computed coordinates when a player clicks a registered custom item, but
 * only after the click passes the item's conditions. The handler resolves the held stack to an
 * LItem by its display name and stops if the item is cooling down. It then makes three passes over
 * the same skill list, in order. IF skills gate every use, and IF_ONLY_ONE_SKILL skills aimed at
 * OnceEffect gate this effect and may message the player. OnceEffect skills matching the click
 * side then play their effects. A failed gate cancels the event and returns before any later pass
 * runs.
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

public class OnceEffectListener implements Listener {
    /**
     * Registered at default priority without ignoreCancelled, so it also runs for clicks another
     * handler already cancelled, and it evaluates its own gates again here.
     */
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        // Only a stack with meta carries the display name used as the lookup key, so empty-hand
        // clicks and plain items stop here.
        if (e.getItem() != null && e.getItem().hasItemMeta()) {
            ItemStack item = e.getItem();
            // The item is identified by its display name alone, so any stack carrying a registered
            // name resolves to that LItem.
            LItem litem = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (litem == null) {
                return;
            }
            // The cooldown is only read here and never started, so a cooling item plays nothing
            // and leaves the event uncancelled.
            if (Cooldown.isCd(item)) {
                return;
            }
                // Every IF skill must pass before any effect plays; the first failure cancels the
                // click and leaves the handler.
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() == SkillType.IF) {
                        String[] contains = s.getDescription().split("~");
                        String des = contains[0];
                        // A condition of the form has(name) is a bag check instead of a
                        // comparison, for example has(vip) looks up bag vip, because every "has("
                        // and ")" is stripped from it.
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            LocyItemBag bag = null;
                            try {
                                bag = BagList.getById(bagName);
                                if (bag == null) {
                                    // A missing bag raises a warning instead of failing the
                                    // condition, so the event is left uncancelled and nothing
                                    // plays.
                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    return;
                                }
                            } catch (Exception exc) {
                                // Any exception from the lookup or the membership check, including
                                // the warning thrown just above, leaves as this same warning.
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            // A passing bag check skips the numeric comparison and moves on to the
                            // next skill.
                            continue;
                        }
                    // Built-in placeholders are filled first and PlaceholderAPI second; with
                    // health 20.0 and level 5, "%health%>=10" becomes "20.0>=10" before Compare
                    // judges it.
                    des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
                    des = PlaceHolderApiInvoker.doInvoke(e.getPlayer(), des);
                    if (!Compare.compare(des)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }
            // Second pass: conditions scoped to a single skill type, where the fourth field picks
            // the type and only OnceEffect is handled here.
            for (Skill s : litem.getAllSkill()) {
                if (s.getType() == SkillType.IF_ONLY_ONE_SKILL) {
                    // Fields are condition~success message~failure message~skill type, so a
                    // description with fewer than four fields throws
                    // ArrayIndexOutOfBoundsException on the next line.
                    String[] contains = s.getDescription().split("~");
                    // SkillType.valueOf throws IllegalArgumentException for a name that is not a
                    // constant, and no try surrounds it, so such a skill stops the handler.
                    if (SkillType.valueOf(contains[3]) == SkillType.OnceEffect) {
                        String des = contains[0];
                        if (des.startsWith("has(") && des.endsWith(")")) {
                            String bagName = des.replace("has(", "").replace(")", "");
                            LocyItemBag bag = null;
                            try {
                                bag = BagList.getById(bagName);
                                if (bag == null) {
                                    throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                                }
                                if (!bag.hasBag(e.getPlayer())) {
                                    e.setCancelled(true);
                                    // The failure message is skipped when the field is the word
                                    // null in any case, is sent only on right clicks, and has its
                                    // & colour codes translated.
                                    if (!contains[2].equalsIgnoreCase("null")) {
                                        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                            e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[2]));
                                        }
                                    }
                                    return;
                                }
                                // A passing bag check still sends the success message, again only
                                // on right clicks and unless the field is null.
                                if (!contains[1].equalsIgnoreCase("null")) {
                                    if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                    }
                                }
                            } catch (Exception exc) {
                                throw new LocyItemWarning("警告,包" + bagName + "在运行过程中被删除.(该异常不该反复出现，若反复出现，请重新创建这个包或移除该技能)");
                            }
                            continue;
                        }
                        // The same placeholder filling as the IF pass, so the condition reads the
                        // player's health and level at click time.
                        des = des.replace("%health%", String.valueOf(e.getPlayer().getHealth())).replace("%level%", String.valueOf(e.getPlayer().getLevel()));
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
                            // Success is announced for every passing scoped condition, so several
                            // such skills can each send a message on one click.
                            if (!contains[1].equalsIgnoreCase("null")) {
                                if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', contains[1]));
                                }
                            }
                        }
                    } else {
                        // An IF_ONLY_ONE_SKILL aimed at another skill type is skipped.
                        continue;
                    }
                }
            }
                // Last pass: a OnceEffect description reads effect~x~y~z, with a Bukkit Effect
                // constant name followed by three coordinate expressions.
                for (Skill s : litem.getAllSkill()) {
                    if (s.getType() == SkillType.OnceEffect) {
                        // Right-click skills react only to RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK;
                        // other actions such as PHYSICAL match neither branch.
                        if (s.getWhenHandle() == When.RIGHT_CLICK) {
                            if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                String[] des = s.getDescription().split("~");

                                // Effect.valueOf throws for an unknown name before any coordinate
                                // is computed.
                                Effect ef = Effect.valueOf(des[0]);

                                String xS = des[1];
                                String yS = des[2];
                                String zS = des[3];

                                // A coordinate stays 0 when its expression throws or yields
                                // neither an Integer nor a Double.
                                int x = 0;
                                int y = 0;
                                int z = 0;
                                // For x, %player% becomes the player's block X and %h% the value
                                // from Move.getX; with block X 10, "%player%+3" becomes "10+3" and
                                // evaluates to 13.
                                String after = xS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX())).replace("%h%", String.valueOf(Move.getX(e.getPlayer())));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    // Integer results are used as is, while Double results are
                                    // cast, which truncates toward zero, so 12.7 gives 12 and -3.5
                                    // gives -3.
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    x = dd;
                                } catch (Exception e1) {
                                    // An evaluation error is only printed, so the effect still
                                    // plays with this coordinate left at 0.
                                    e1.printStackTrace();
                                }
                                // For y, only %player% is replaced, by block Y; %h% is not filled
                                // here and reaches eval unchanged.
                                after = yS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    y = dd;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // z mirrors x, using block Z and Move.getZ.
                                after = zS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ())).replace("%h%", String.valueOf(Move.getZ(e.getPlayer())));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    z = dd;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // The effect plays at the block-aligned location in the player's
                                // world with data value 1; the loop does not stop, so further
                                // matching skills also play.
                                e.getPlayer().getWorld().playEffect(new Location(e.getPlayer().getWorld(), x, y, z), ef, 1);
                            }
                        } else if (s.getWhenHandle() == When.LEFT_CLICK) {
                            // Left-click skills repeat the same parsing and evaluation for
                            // LEFT_CLICK_AIR and LEFT_CLICK_BLOCK, so a change to the coordinate
                            // rules must be made in both branches.
                            if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
                                String[] des = s.getDescription().split("~");

                                Effect ef = Effect.valueOf(des[0]);

                                String xS = des[1];
                                String yS = des[2];
                                String zS = des[3];

                                int x = 0;
                                int y = 0;
                                int z = 0;
                                String after = xS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockX())).replace("%h%", String.valueOf(Move.getX(e.getPlayer())));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    x = dd;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // As in the right-click branch, y fills only %player% and leaves
                                // %h% as written.
                                after = yS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockY()));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    y = dd;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                after = zS.replace("%player%", String.valueOf(e.getPlayer().getLocation().getBlockZ())).replace("%h%", String.valueOf(Move.getZ(e.getPlayer())));
                                try {
                                    int dd = 0;
                                    Object obj = ItemMath.jse.eval(after);
                                    if (obj instanceof Integer) {
                                        dd = (int) obj;
                                    } else if (obj instanceof Double) {
                                        dd = (int) (double) obj;
                                    }

                                    z = dd;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // Same placement and data value as the right-click branch.
                                e.getPlayer().getWorld().playEffect(new Location(e.getPlayer().getWorld(), x, y, z), ef, 1);
                            }
                        }
                    }
                }
        }
    }
}
