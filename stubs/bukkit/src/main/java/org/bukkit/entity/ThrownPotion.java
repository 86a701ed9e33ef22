// Stand-in for the Bukkit API (org.bukkit.entity.ThrownPotion): a thrown splash potion.
package org.bukkit.entity;

public interface ThrownPotion extends Projectile {
}
