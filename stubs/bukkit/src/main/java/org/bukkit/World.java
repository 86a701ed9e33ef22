// Stand-in for the Bukkit API (org.bukkit.World): only the members the plug-in and the stand-in server call.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    List<LivingEntity> getLivingEntities();

    List<Entity> getEntities();

    List<Player> getPlayers();

    void playEffect(Location location, Effect effect, int data);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Item dropItem(Location location, ItemStack item);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    FallingBlock spawnFallingBlock(Location location, Material material, byte data);

    LightningStrike strikeLightningEffect(Location location);
}
