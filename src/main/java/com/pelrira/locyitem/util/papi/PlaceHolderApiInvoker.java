package com.pelrira.locyitem.util.papi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI is optional, so it is reached by reflection, as Effects reaches Citizens and
 * Residence.
 */
public class PlaceHolderApiInvoker {
    public static boolean hasPAPI() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    /**
     * Returns the text with PlaceholderAPI's placeholders set, or the text unchanged when
     * PlaceholderAPI is absent or the call fails.
     */
    public static String doInvoke(Player player, String text) {
        if (!hasPAPI()) {
            return text;
        }
        try {
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Object result = api.getMethod("setPlaceholders", Player.class, String.class).invoke(null, player, text);
            return result == null ? text : result.toString();
        } catch (Exception exc) {
            exc.printStackTrace();
            return text;
        }
    }
}
