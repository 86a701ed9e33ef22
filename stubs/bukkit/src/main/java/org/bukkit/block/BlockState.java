// Stand-in for the Bukkit API (org.bukkit.block.BlockState): only the member the plug-in calls.
package org.bukkit.block;

public interface BlockState {
    boolean update(boolean force);
}
