/*
 * Static holder with its own mainConfig field, separate from FlagManager's, returned by getHandle
 * and null until assigned.
 */
package com.pelrira.locyitem.configuration;

import org.bukkit.configuration.file.FileConfiguration;

public final class Settings {
    public static FileConfiguration mainConfig;
    public static FileConfiguration getHandle () {
        return mainConfig;
    }
}
