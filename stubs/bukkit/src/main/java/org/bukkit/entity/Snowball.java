// Stand-in for the Bukkit API (org.bukkit.entity.Snowball): a thrown snowball.
package org.bukkit.entity;

public interface Snowball extends Projectile {
}
