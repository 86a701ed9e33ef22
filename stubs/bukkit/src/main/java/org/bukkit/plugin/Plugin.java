// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): only the members the plug-in and the stand-in server call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
