/*
 * Replaces the damage of registered skill arrows with the result of a stored expression.
 * ArrowListener registers each arrow it launches through addDamageAble, passing the skill
 * description. onDamage finds that entry by the damager's UUID, fills in the victim's health and
 * sets the evaluated amount. The list and the map are static, so all instances share them.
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ArrowDamageListener implements Listener {
    /**
     * Maps an arrow UUID to its damage expression, kept to the same keys as contains.
     */
    private static HashMap<UUID, String> arrowDamageAble = new HashMap<UUID, String>();
    private static List<UUID> contains = new ArrayList<UUID>();

    protected static void addDamageAble (UUID arrowUUID, String damage) {
        // Entries of arrows that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        arrowDamageAble.keySet().retainAll(contains);
        contains.add(arrowUUID);
        arrowDamageAble.put(arrowUUID, damage);
    }

    /**
     * LOWEST priority runs before the other priorities, so listeners that run later see the damage
     * set here; events that are already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage (EntityDamageByEntityEvent e) {
        if (e.isCancelled()) return;
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                // The registration is used up when the arrow hits a living entity; other hits keep
                // it while the arrow is there.
                contains.remove(e.getDamager().getUniqueId());
                String damage = arrowDamageAble.get(e.getDamager().getUniqueId());
                // With 20.0 health, "%thealth%/2" becomes "20.0/2", which evaluates to 10.0 and is
                // truncated to 10. A result that is neither Integer nor Double sets the damage to
                // 0. A failed evaluation only prints the trace and leaves the original damage,
                // although the entry has already been removed.
                String afterDamage = damage.replace("%thealth%",
                        String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                arrowDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(afterDamage);
                    if (obj instanceof Integer) {
                        d = (int) obj;
                    } else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
