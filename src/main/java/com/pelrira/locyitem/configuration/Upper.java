/*
 * Static holder whose getUpperMain returns the upper field, null until assigned.
 */
package com.pelrira.locyitem.configuration;

import org.bukkit.configuration.file.FileConfiguration;

public class Upper {
    public static FileConfiguration upper;
    public static FileConfiguration getUpperMain () { return upper; }
}
