// Stand-in for the usage-statistics client: Main calls new Metrics(this). The statistics service
// cannot be reached here, so it keeps the plug-in and sends nothing.
package com.pelrira.locyitem;

import org.bukkit.plugin.Plugin;

public class Metrics {
    private final Plugin plugin;

    public Metrics(Plugin plugin) {
        this.plugin = plugin;
    }
}
