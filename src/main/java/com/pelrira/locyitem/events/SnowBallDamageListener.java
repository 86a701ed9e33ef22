/*
 * Replaces the damage of a registered snowball's first hit on a living entity with the integer
 * result of its stored expression. SnowBallListener registers each launched snowball through
 * addDamageAble, which first prunes entries whose entity no longer exists. onDamage removes the
 * entry on the first living hit, so each expression applies at most once.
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

/**
 * Holds a damage expression for each snowball launched by SnowBallListener, keyed by projectile
 * UUID, until that snowball first hits a living entity or is gone.
 */
public class SnowBallDamageListener implements Listener {
    /**
     * Expression per snowball UUID; the retainAll in addDamageAble keeps its keys within contains.
     */
    private static HashMap<UUID, String> snowDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    protected static void addDamageAble(UUID sBallUUID, String damage) {
        // Entries of snowballs that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        snowDamageAble.keySet().retainAll(contains);
        contains.add(sBallUUID);
        snowDamageAble.put(sBallUUID, damage);
    }

    /**
     * LOWEST priority runs this before listeners of higher priority, so they see the computed
     * damage.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled())
            return;
        if (contains.contains(e.getDamager().getUniqueId()) &&
                (e.getEntity() instanceof LivingEntity)) {
            contains.remove(e.getDamager().getUniqueId());
            String damage = snowDamageAble.get(e.getDamager().getUniqueId());
            // For a target at 20.0 health, "%thealth%/2" becomes "20.0/2"; a Double result such as
            // 10.0 becomes 10 damage, and 10.9 would also give 10.
            String afterDamage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
            snowDamageAble.remove(e.getDamager().getUniqueId());
            try {
                int d = 0;
                Object obj = ItemMath.jse.eval(afterDamage);
                if (obj instanceof Integer) {
                    d = (int) obj;
                }else if (obj instanceof Double) {
                    d = (int) (double) obj;
                }
                // A result that is neither Integer nor Double sets the damage to 0; if eval
                // throws, the damage stays unchanged but the entry is already gone.
                e.setDamage(d);
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
