// Stand-in for the Residence plug-in's main class: it only makes the plug-in present.
package com.bekvon.bukkit.residence;

import org.bukkit.plugin.java.JavaPlugin;

public class ResidencePlugin extends JavaPlugin {
}
