// Stand-in for the Bukkit API (org.bukkit.entity.Item): a dropped item entity.
package org.bukkit.entity;

public interface Item extends Entity {
}
