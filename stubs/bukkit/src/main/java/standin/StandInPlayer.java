// Stand-in for a Bukkit server: an online player, recording what the server sends to it.
package standin;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Display name "§f" + name. Held slot 0. Recorded for tests: getMessages (chat and sendMessage),
 * getActionBars (plain text), getSounds (names), getParticles ("NAME@x,y,z"),
 * getBlockChanges ("MATERIAL@x,y,z"), getOpenInventory (null when closed).
 */
public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private boolean op;
    private int level;
    private final StandInPlayerInventory inventory;
    private InventoryView openView;
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> particles = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> blockChanges = Collections.synchronizedList(new ArrayList<String>());
    private final Player.Spigot spigot = new Player.Spigot() {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (type == ChatMessageType.ACTION_BAR) {
                actionBars.add(text);
                System.out.println("[action bar to " + name + "] " + text);
            } else {
                StandInPlayer.this.sendMessage(text);
            }
        }
    };

    StandInPlayer(StandInWorld world, Location location, String name, boolean op) {
        super(world, location, EntityType.PLAYER);
        this.name = name;
        this.op = op;
        this.inventory = new StandInPlayerInventory(name);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Bukkit's default display name is the plain name; this stub always puts §f in front of
        // it.
        return "§f" + name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The live stack in slot 0, or a new AIR stack when the hand is empty. */
    public ItemStack getItemInHand() {
        // Always slot 0, where Bukkit reads the selected hotbar slot.
        ItemStack held = inventory.getItem(0);
        return held != null ? held : new ItemStack(Material.AIR);
    }

    /** Stores a copy in slot 0 (null or AIR empties it). */
    public void setItemInHand(ItemStack item) {
        inventory.setItem(0, item);
    }

    public InventoryView openInventory(final Inventory top) {
        openView = new InventoryView() {
            public Inventory getTopInventory() {
                return top;
            }
        };
        return openView;
    }

    public void closeInventory() {
        // Only forgets the view; Bukkit also fires InventoryCloseEvent.
        openView = null;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** A leading "/" runs the rest as a command of this player; other text goes to every player as "<name> text". */
    public void chat(String message) {
        // Bukkit fires PlayerCommandPreprocessEvent or AsyncPlayerChatEvent first; this stub fires
        // neither and sends chat straight to each player.
        if (message.startsWith("/")) {
            world.getServer().dispatchCommand(this, message);
            return;
        }
        for (Player player : world.getPlayers()) {
            player.sendMessage("<" + getDisplayName() + "> " + message);
        }
    }

    public Player.Spigot spigot() {
        return spigot;
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the name is recorded.
        sounds.add(sound.name());
    }

    public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra) {
        particles.add(particle.name() + StandInWorld.at(loc));
    }

    public void sendBlockChange(Location loc, Material material, byte data) {
        blockChanges.add(material.name() + "@" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
    }

    /**
     * Empty, where Bukkit resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public List<String> getParticles() {
        return particles;
    }

    public List<String> getBlockChanges() {
        return blockChanges;
    }
}
