package com.pelrira.locyitem.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Cancels pickup of items whose UUID was registered by an arrow skill. An entry is removed at a
 * later registration once its arrow is gone.
 */
public class ArrowPickUpListener implements Listener {
    private static List<UUID> unablePickUpList = new ArrayList<UUID>();

    protected static void addUUID (UUID id) {
        // Entries of arrows that are gone are dropped here.
        unablePickUpList.removeIf(arrow -> Bukkit.getEntity(arrow) == null);
        unablePickUpList.add(id);
    }

    @EventHandler
    public void onArrowPickUp (PlayerPickupItemEvent e) {
        if (unablePickUpList.contains(e.getItem().getUniqueId()))
            e.setCancelled(true);
    }
}
