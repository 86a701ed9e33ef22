/*
 * Holds damage expressions for potions thrown by ThrowPotionBottleListener and applies one when
 * such a potion hits a living entity. addDamageAble prunes entries whose entity can no longer be
 * found, then records the new UUID. onDamage uses up the entry on the first living hit, puts the
 * target's health in place of %thealth%, evaluates the result with ItemMath.jse and sets the
 * truncated integer as the damage.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.util.ItemMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ThrowPotionBottleDamageListener implements Listener {
    private static HashMap<UUID, String> pDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();
    protected static void addDamageAble(UUID pUUID, String damage) {
        // Entries of potions that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        // Map keys not still listed are removed, keeping the map and the list in step.
        pDamageAble.keySet().retainAll(contains);
        contains.add(pUUID);
        pDamageAble.put(pUUID, damage);
    }
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                // Both entries are removed before evaluation, so each potion applies its
                // expression at most once, even when evaluation fails.
                contains.remove(e.getDamager().getUniqueId());
                String damage = pDamageAble.get(e.getDamager().getUniqueId());
                String afterDamage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                pDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(afterDamage);
                    // A result that is neither Integer nor Double leaves d at 0, which sets the
                    // damage to zero. A Double such as 7.9 truncates to 7.
                    if (obj instanceof Integer) {
                        d = (Integer) obj;
                    } else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                }
                catch (Exception e1) {
                    // If evaluation throws, setDamage is skipped and the event keeps its original
                    // damage.
                    e1.printStackTrace();
                }
            }
        }
    }
}
