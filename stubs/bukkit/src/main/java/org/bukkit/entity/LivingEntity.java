// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only the members the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Damageable, ProjectileSource {
    Player getKiller();

    boolean addPotionEffect(PotionEffect effect);

    List<Block> getLineOfSight(Set<Material> transparent, int maxDistance);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
