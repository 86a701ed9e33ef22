// Stand-in for the Bukkit API (org.bukkit.entity.FishHook): a fishing hook.
package org.bukkit.entity;

public interface FishHook extends Projectile {
}
