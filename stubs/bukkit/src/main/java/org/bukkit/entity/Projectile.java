// Stand-in for the Bukkit API (org.bukkit.entity.Projectile): a launched projectile (the bound of launchProjectile).
package org.bukkit.entity;

public interface Projectile extends Entity {
}
