// Stand-in for the Bukkit API (org.bukkit.entity.Damageable): health and damage, only the members the plug-in calls.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);

    double getHealth();

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();

    @Deprecated
    void setMaxHealth(double health);
}
