// Stand-in for the Bukkit API (org.bukkit.entity.LightningStrike): a lightning strike.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
