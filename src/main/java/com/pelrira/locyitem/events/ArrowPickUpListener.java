package com.pelrira.locyitem.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Cancels pickup of items whose UUID was registered by an arrow skill. Entries are never removed
 * from the list.
 */
public class ArrowPickUpListener implements Listener {
    private static List<UUID> unablePickUpList = new ArrayList<UUID>();

    protected static void addUUID (UUID id) {
        unablePickUpList.add(id);
    }

    @EventHandler
    public void onArrowPickUp (PlayerPickupItemEvent e) {
        if (unablePickUpList.contains(e.getItem().getUniqueId()))
            e.setCancelled(true);
    }
}
