/*
 * Teleports the caster next to a living entity along their line of sight, in front of it or behind
 * it. Before moving, the caster gets the listed potion effects and the target takes the given
 * damage.
 */
package com.pelrira.locyitem.skills;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Teleport {
    public static void use(Player p, int damage, int range, List<String> potions, Boolean backStab) {
        LivingEntity target = null;

        List<Block> blockList = p.getLineOfSight((Set<Material>) null, range);
        // Later matches overwrite earlier ones, so the target is the last entity found within 2
        // blocks of any block along the line.
        for (Block b : blockList) {
            for (LivingEntity le : p.getWorld().getLivingEntities()) {
                if (le != p) {
                    if (!(le instanceof ArmorStand)) {
                        if (le.getLocation().distance(b.getLocation()) <= 2) {
                            target = le;
                        }
                    }
                }
            }
        }

        if (target == null) {
            p.sendMessage("§a§l你必须选中一个怪物或者动物!");
            return;
        }

        for (String potion : potions) {
            // Each entry is "TYPE.seconds.amplifier": "SPEED.5.1" gives SPEED for 5 × 20 = 100
            // ticks at amplifier 1.
            String[] parts = potion.split("\\.");
            String type = parts[0];
            Integer time = Integer.valueOf(parts[1]);
            Integer level = Integer.valueOf(parts[2]);
            p.addPotionEffect(new PotionEffect(PotionEffectType.getByName(type), time * 20, level));
        }

        if (damage > 0) {
            target.damage(damage);
        }

        Location targetLocation = target.getLocation();
        // backStab is unboxed here, so it must not be null.
        if (backStab) {
            // Stepping one block against the target's facing puts the caster behind it; the other
            // branch puts them one block in front.
            targetLocation.subtract(targetLocation.getDirection().multiply(1));
            targetLocation.setPitch(0);
        } else {
            targetLocation.add(targetLocation.getDirection().multiply(1));
        }

        // setDirection keeps the caster's own view instead of taking the target's.
        p.teleport(targetLocation.setDirection(p.getLocation().getDirection()));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);

    }
}
