// Stand-in for the Citizens plug-in's main class: it only makes the plug-in present.
package net.citizensnpcs.api;

import org.bukkit.plugin.java.JavaPlugin;

public class CitizensPlugin extends JavaPlugin {
}
