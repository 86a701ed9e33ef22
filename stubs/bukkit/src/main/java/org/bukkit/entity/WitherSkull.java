// Stand-in for the Bukkit API (org.bukkit.entity.WitherSkull): a wither skull projectile.
package org.bukkit.entity;

public interface WitherSkull extends Fireball {
}
