// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): event registration, plug-in lookup, event calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    /** The enabled or loaded plug-in with that name, or null. */
    Plugin getPlugin(String name);

    void callEvent(Event event);
}
