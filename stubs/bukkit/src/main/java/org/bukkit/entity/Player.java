// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members the plug-in and its helpers call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, CommandSender {
    String getDisplayName();

    void chat(String message);

    int getLevel();

    void setLevel(int level);

    void playSound(Location location, Sound sound, float volume, float pitch);

    @Deprecated
    void sendBlockChange(Location location, Material material, byte data);

    void updateInventory();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    Player.Spigot spigot();

    /** Spigot's extra player methods; the server's player overrides sendMessage. */
    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
