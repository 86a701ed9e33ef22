// Stand-in for the Bukkit API (org.bukkit.Particle): the particles the plug-in's particle helper sends.
package org.bukkit;

public enum Particle {
    CLOUD, SNOW_SHOVEL, SPELL_WITCH, LAVA, SMOKE_LARGE, EXPLOSION_HUGE, FLAME
}
