/*
 * Keeps the damage expression of each launched wither skull, keyed by its UUID, and applies it
 * when that skull hits a living entity. Entries are registered through addDamageAble. onDamage
 * consumes an entry on its first living hit, so each skull's expression applies at most once.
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

public class WitherHeadDamageListener implements Listener {
	private static HashMap<UUID, String> witherSkullDamageAble = new HashMap<>();
	private static List<UUID> contains = new ArrayList<>();

	protected static void addDamageAble(UUID witherHeadUUID, String damage) {
		// Entries of skulls that are gone without a living hit are dropped here.
		contains.removeIf(id -> Bukkit.getEntity(id) == null);
		// retainAll on the key set drops the map entries of the ids just pruned, keeping the map
		// and the list in step.
		witherSkullDamageAble.keySet().retainAll(contains);
		contains.add(witherHeadUUID);
		witherSkullDamageAble.put(witherHeadUUID, damage);
	}

	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e) {
		if (contains.contains(e.getDamager().getUniqueId())) {
			// A hit on a non-living entity leaves the entry registered for a later hit.
			if (e.getEntity() instanceof LivingEntity) {
				contains.remove(e.getDamager().getUniqueId());
				String damage = witherSkullDamageAble.get(e.getDamager().getUniqueId());
				// %thealth% becomes the target's current health. For example, "%thealth%/2"
				// against 20 health evaluates 20.0/2 = 10.0 and sets 10 damage.
				String afterDamage = damage.replace("%thealth%", String.valueOf(((LivingEntity)e.getEntity()).getHealth()));
				witherSkullDamageAble.remove(e.getDamager().getUniqueId());
				try {
					int d = 0;
					Object obj = ItemMath.jse.eval(afterDamage);
					if (obj instanceof Integer)
						d = (int)obj;
					else if (obj instanceof Double) {
						d = (int) (double) obj;
					}
					// A result that is neither Integer nor Double sets damage to 0.
					e.setDamage(d);
				} catch (Exception e1) {
					// If evaluation throws, the event keeps its original damage.
					e1.printStackTrace();
				}
			}
		}
	}
}
