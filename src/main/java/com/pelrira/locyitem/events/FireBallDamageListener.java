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

public class FireBallDamageListener implements Listener {

    /**
     * Holds the damage expression per launched fireball, and the list mirrors the keys for the
     * membership test. An entry leaves when that fireball hits a living entity, or at a later launch
     * once the fireball is gone.
     */
    private static HashMap<UUID, String> fireDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    /**
     * A repeated UUID adds a second list entry, while the map keeps only the latest expression.
     */
    protected static void addDamageAble(UUID fireBallUUID, String damage) {
        // Entries of fireballs that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        fireDamageAble.keySet().retainAll(contains);
        contains.add(fireBallUUID);
        fireDamageAble.put(fireBallUUID, damage);
    }

    /**
     * LOWEST runs before other priorities, so later listeners see and may still change the damage
     * set here. Cancelled events are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                // The entry is dropped before evaluation, so each fireball's expression is applied
                // at most once, even if evaluation fails.
                contains.remove(e.getDamager().getUniqueId());
                String damage = fireDamageAble.get(e.getDamager().getUniqueId());
                // For example, a target at 18.5 health gives "18.5".
                damage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                fireDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(damage);
                    if (obj instanceof Integer) {
                        d = (Integer) obj;
                    }
                    else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    // The result is truncated to int, and a result of any other type sets the
                    // damage to 0.
                    e.setDamage(d);
                } catch (Exception ez) {
                    ez.printStackTrace();
                }
                return;
            }
        }
    }

}
