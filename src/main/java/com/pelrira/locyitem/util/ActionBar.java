package com.pelrira.locyitem.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ActionBar {
    /**
     * Shows the text, with & colour codes translated, above the player's hot bar. It throws where
     * the server has no Spigot chat API; the callers then fall back to a chat message.
     */
    public static void sendActionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', text)));
    }
}
