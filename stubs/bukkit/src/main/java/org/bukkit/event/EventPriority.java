// Stand-in for the Bukkit API (org.bukkit.event.EventPriority): handler order, first to last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
