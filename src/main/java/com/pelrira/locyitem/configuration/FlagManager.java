/*
 * Static holder whose getHandle returns mainConfig, which is null until something assigns that
 * field.
 */
package com.pelrira.locyitem.configuration;

import org.bukkit.configuration.file.FileConfiguration;

public class FlagManager {
    public static FileConfiguration mainConfig;

    public static FileConfiguration getHandle () {
        return mainConfig;
    }
}
