/*
 * When a named entity dies, looks up a drop list by its custom name and drops each listed item at
 * the death location with that item's own percent chance. Section signs in the name are turned
 * back to & so the name matches the table's keys.
 */
package com.pelrira.locyitem.events.drop;

import com.pelrira.locyitem.util.DropTable;
import com.pelrira.locyitem.util.LItem;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class DropListener implements Listener {

    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        if (e.getEntity().getCustomName() == null) {
            return;
        }
        if (DropTable.getMonsterDrop(e.getEntity().getCustomName().replace("§", "&")) == null) {
            return;
        }
        List<LItem> drops = DropTable.getMonsterDrop(e.getEntity().getCustomName().replace("§", "&"));
        for (LItem item : drops) {
            // Each item is rolled on its own, so several items, or none, may drop from one death.
            if (randomPAX(DropTable.getODDS(e.getEntity().getCustomName().replace("§", "&"), item.getId()))) {
                e.getEntity().getLocation().getWorld().dropItem(e.getEntity().getLocation(), item.getItemStack());
            }
        }
    }

    /**
     * Math.random()*100 lies in [0, 100). A pax of 50 succeeds half the time, 100 or more always
     * succeeds, and 0 or less never does.
     */
    public boolean randomPAX(int pax) {
        if (Math.random()*100 < pax) {
            return true;
        }
        return false;
    }
}
