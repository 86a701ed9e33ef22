/*
 * Replaces the damage a player deals to a living entity when the held item matches an LItem with
 * DAMAGE_ADDITION skills. Each skill's description, after attacker health, target health and
 * attacker level are substituted, is evaluated by ItemMath.jse and the result becomes the new
 * damage. When the damage config is enabled, the amount is shown on the action bar, falling back
 * to chat.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.util.ActionBar;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.LItem;

import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class ItemDamageListener implements Listener {
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player && e.getEntity() instanceof LivingEntity) {
            Player p = (Player) e.getDamager();
            // The held item is read at damage time, so switching items changes which skills apply.
            ItemStack item = p.getItemInHand();
            if (item == null) {
                return;
            }
            if (!item.hasItemMeta()) {
                return;
            }
            LItem itemL = Control.getByItemName(item.getItemMeta().getDisplayName());
            if (itemL == null) return;
            try {
                for (Skill s : itemL.getAllSkill()) {
                    if (s.getType() == SkillType.DAMAGE_ADDITION) {
                        // Both healths are truncated to int; "%health%+%level%*2" with health 15.7
                        // and level 3 evaluates "15+3*2", giving 21.
                        String expr = s.getDescription()
                                .replace("%health%", String.valueOf((int)p.getHealth()))
                                .replace("%thealth%", String.valueOf((int)((LivingEntity) e.getEntity()).getHealth()))
                                .replace("%level%", String.valueOf(p.getLevel()));
                        // d stays 0 when eval yields neither an Integer nor a Double, so the
                        // damage becomes 0.
                        int d = 0;
                        Object obj = ItemMath.jse.eval(expr);
                        if (obj instanceof Integer) {
                            d = (Integer) obj;
                        } else if (obj instanceof Double) {
                            // Fractions are truncated toward zero, so 12.9 deals 12.
                            d = (int) (double) obj;
                        }
                        // setDamage replaces rather than adds, so with several DAMAGE_ADDITION
                        // skills the last one evaluated sets the damage.
                        e.setDamage(d);
                        if (Main.damageConfig.getBoolean("enable")) {
                            // In the configured message %health% stands for the damage just set,
                            // not anyone's health.
                            String formated = Main.damageConfig.getString("msg").replace("%health%", String.valueOf(d));
                            try {
                                ActionBar.sendActionBar(p, formated);
                            } catch (Exception exc) {
                                // If the action bar send throws, the same text goes to chat with &
                                // colour codes translated.
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', formated));
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                // An eval failure skips setDamage for that skill and those after it, leaving the
                // damage as set before.
                e1.printStackTrace();
            }
        }
    }
}
