// Stand-in for the Bukkit API (org.bukkit.entity.Fireball): a fireball projectile.
package org.bukkit.entity;

public interface Fireball extends Projectile {
}
