package com.pelrira.locyitem.util;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Each constant shows the org.bukkit.Particle of the same name.
 */
public enum ParticleEffect {
    CLOUD,
    SNOW_SHOVEL,
    SPELL_WITCH,
    LAVA,
    SMOKE_LARGE,
    EXPLOSION_HUGE;

    /**
     * Shows amount particles around center to every player in center's world within range of it.
     * Particles are only decoration, so a failure is ignored and never reaches the skill.
     */
    public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        try {
            Particle particle = Particle.valueOf(this.name());
            for (Player player : center.getWorld().getPlayers()) {
                if (player.getLocation().distance(center) <= range) {
                    player.spawnParticle(particle, center, amount, offsetX, offsetY, offsetZ, speed);
                }
            }
        } catch (Exception exc) {
        }
    }
}
