// Stand-in for the PlaceholderAPI plug-in's API: only what LocyItem reaches by reflection
// (PlaceHolderApiInvoker).
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    /**
     * Sets %player_name% and %player_level% from the player.
     */
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName())
                .replace("%player_level%", String.valueOf(player.getLevel()));
    }
}
