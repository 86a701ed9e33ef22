// Stand-in for the Bukkit API (org.bukkit.entity.SmallFireball): a small fireball projectile.
package org.bukkit.entity;

public interface SmallFireball extends SizedFireball {
}
