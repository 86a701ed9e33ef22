/*
 * Sets the damage of a registered entity's first hit on a living entity from an expression stored
 * under that entity's UUID. addDamageAble first drops entries whose entity Bukkit no longer finds,
 * then records the new pair. onDamage runs at the default priority without checking whether the
 * event is already cancelled, and removes the entry once it is used.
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

public class FishHookDamageListener implements Listener {

    private static HashMap<UUID, String> fishhookDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    protected static void addDamageAble(UUID hookUUID, String damage) {
        // Entries of hooks that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        // Removing keys through keySet removes the map entries too, which keeps the map's keys
        // equal to the list.
        fishhookDamageAble.keySet().retainAll(contains);
        contains.add(hookUUID);
        fishhookDamageAble.put(hookUUID, damage);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                contains.remove(e.getDamager().getUniqueId());
                String damage = fishhookDamageAble.get(e.getDamager().getUniqueId());
                // e.g. "%thealth%*0.5" on a 20-health target becomes "20.0*0.5", giving 10 damage.
                damage = damage.replace("%thealth%", String.valueOf(((LivingEntity)e.getEntity()).getHealth()));
                fishhookDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    // An Integer is used directly and a Double is truncated toward zero; other
                    // results set damage 0, and an exception keeps the event's own damage.
                    Object obj = ItemMath.jse.eval(damage);
                    if (obj instanceof Integer) {
                        d = (Integer) obj;
                    }
                    else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                } catch (Exception ez) {
                    ez.printStackTrace();
                }
            }
        }
    }
}
