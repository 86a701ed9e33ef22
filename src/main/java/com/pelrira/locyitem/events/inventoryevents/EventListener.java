/*
 * A scheduled task that, on each run, gathers the players of every loaded world into one list and
 * hands it to each registered InventoryEvent in the order they were added.
 */
package com.pelrira.locyitem.events.inventoryevents;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class EventListener extends BukkitRunnable {
    /**
     * Static, so listeners added from anywhere are shared by every instance of this task.
     */
    private static List<InventoryEvent> listeners = new ArrayList<>();
    public static void addListener(InventoryEvent evt) {
        listeners.add(evt);
    }

    public void run() {
        List<Player> playerInWorld = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            for (Player player : world.getPlayers()) {
                playerInWorld.add(player);
            }
        }
        for (InventoryEvent evt : listeners) {
            evt.callPlayerTick(playerInWorld);
        }
    }
}
