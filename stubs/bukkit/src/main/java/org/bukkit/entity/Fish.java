// Stand-in for the Bukkit API (org.bukkit.entity.Fish): the 1.12 (deprecated) name of the fishing hook.
package org.bukkit.entity;

@Deprecated
public interface Fish extends FishHook {
}
