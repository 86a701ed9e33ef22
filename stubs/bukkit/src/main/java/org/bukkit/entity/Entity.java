// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members the plug-in and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    boolean isDead();

    void remove();

    EntityType getType();

    void setGravity(boolean gravity);

    String getCustomName();

    void setCustomName(String name);
}
