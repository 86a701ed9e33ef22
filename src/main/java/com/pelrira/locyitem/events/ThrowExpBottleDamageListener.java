/*
 * Replaces the damage of a registered projectile's first hit on a living entity with the integer
 * result of its stored damage expression. addDamageAble records an entry after pruning those whose
 * entity no longer exists. onDamage removes the entry on the first living hit, so each expression
 * applies at most once.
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

/**
 * Holds a damage expression for each projectile registered through addDamageAble, keyed by UUID,
 * until it first hits a living entity or is gone.
 */
public class ThrowExpBottleDamageListener implements Listener {
    /**
     * Expression per projectile UUID; the retainAll in addDamageAble keeps its keys within
     * contains.
     */
    private static HashMap<UUID, String> eDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    protected static void addDamageAble(UUID eUUID, String damage) {
        // Entries of bottles that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        eDamageAble.keySet().retainAll(contains);
        contains.add(eUUID);
        eDamageAble.put(eUUID, damage);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (contains.contains(e.getDamager().getUniqueId()) && (e.getEntity() instanceof LivingEntity)) {
            contains.remove(e.getDamager().getUniqueId());
            String damage = eDamageAble.get(e.getDamager().getUniqueId());
            // %thealth% becomes the target's health before the hit, so at 14.0 "%thealth%-4" turns
            // into "14.0-4", and a Double result of 10.0 gives 10 damage.
            String afterDamage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
            eDamageAble.remove(e.getDamager().getUniqueId());
            try {
                int d = 0;
                Object obj = ItemMath.jse.eval(afterDamage);
                if (obj instanceof Integer) {
                    d = (int) obj;
                }else if (obj instanceof Double) {
                    d = (int) (double) obj;
                }
                // A result that is neither Integer nor Double sets 0 damage; if eval throws, the
                // stack trace is printed and the original damage stays.
                e.setDamage(d);
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
