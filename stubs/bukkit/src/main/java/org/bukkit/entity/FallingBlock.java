// Stand-in for the Bukkit API (org.bukkit.entity.FallingBlock): only the member the plug-in calls.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);
}
