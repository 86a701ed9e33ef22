// Stand-in for the Bukkit API (org.bukkit.entity.LargeFireball): a large fireball projectile.
package org.bukkit.entity;

public interface LargeFireball extends SizedFireball {
}
