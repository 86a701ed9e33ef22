// Stand-in for the PlaceholderAPI plug-in's main class: it only makes the plug-in present.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
