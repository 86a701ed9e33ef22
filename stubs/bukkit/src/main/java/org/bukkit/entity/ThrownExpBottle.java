// Stand-in for the Bukkit API (org.bukkit.entity.ThrownExpBottle): a thrown bottle o' enchanting.
package org.bukkit.entity;

public interface ThrownExpBottle extends Projectile {
}
