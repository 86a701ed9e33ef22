// Stand-in for the Bukkit API (org.bukkit.entity.SizedFireball): a fireball with a size.
package org.bukkit.entity;

public interface SizedFireball extends Fireball {
}
