/*
 * Callback that receives the players gathered from all worlds on each EventListener run.
 */
package com.pelrira.locyitem.events.inventoryevents;

import java.util.List;

import org.bukkit.entity.Player;

public interface InventoryEvent {
    void callPlayerTick(List<Player> playerInServer);
}
