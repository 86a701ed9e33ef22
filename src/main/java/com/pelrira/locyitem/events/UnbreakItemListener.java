/*
 * Whenever a player damages an entity, the item in the player's hand is looked up by display name.
 * For each UNBREAKED skill whose description does not parse to true, the item's durability is set
 * to -1.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.util.Control;
import com.pelrira.locyitem.util.LItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class UnbreakItemListener implements Listener {
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e) {
		if (e.getDamager() instanceof Player) {
			Player p = (Player) e.getDamager();
			ItemStack item = p.getItemInHand();
			if (item == null) return;
			if (item.hasItemMeta() == false) return;
			LItem itemL = Control.getByItemName(item.getItemMeta().getDisplayName());
			if (itemL == null) return;
			for (Skill is : itemL.getAllSkill()) {
				if (is.getType() == SkillType.UNBREAKED) {
					// Boolean.valueOf is true only for "true" in any case, so "false", "yes" or an
					// empty description all set durability.
					boolean canBreak = Boolean.valueOf(is.getDescription());
					if (canBreak == false) {
						item.setDurability((short)-1);
					}
				}
			}
		}
	}
}
