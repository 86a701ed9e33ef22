// Stand-in for a Bukkit server: the host that loads plug-in jars, runs ticks, dispatches commands and events.
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

/**
 * One in-process server with one world "world" (spawn 0,64,0; STONE at y=63 for x,z in [-64,64]).
 * Test and driver hooks (public):
 * <pre>
 *   StandInServer(File serverFolder)              becomes Bukkit.getServer()
 *   Plugin loadPlugin(File jar) / void loadPlugins(File folder) / void enablePlugins()
 *   void disablePlugins() / void shutdown()       shutdown also cancels all tasks and clears Bukkit.getServer()
 *   void tick() / void tick(int n) / long getTick()   20 ticks are one second; nothing runs between ticks
 *   StandInWorld getWorld()                       see StandInWorld for spawnMob, setBlock, effects, sounds...
 *   StandInPlayer joinPlayer(String name, boolean op)  at spawn looking along +z; fires PlayerJoinEvent
 *   void callEvent(Event e)
 *   EntityDamageByEntityEvent attack(Entity damager, LivingEntity victim, double damage)
 *   EntityDamageByEntityEvent projectileHit(Projectile p, LivingEntity victim, double damage)
 *       fire the event; if not cancelled, victim.damage(event.getDamage()) (10-tick invulnerability applies);
 *       a player damager (or the player who shot p) becomes the killer; the projectile is removed
 *   void kill(LivingEntity victim, Player killer)  health 0 and EntityDeathEvent
 *   PlayerInteractEvent rightClick(Player p) / leftClick(Player p)   *_CLICK_AIR with the live held item or null
 *   InventoryClickEvent click(Player p, Inventory top, int rawSlot [, InventoryType.SlotType type])  default CONTAINER;
 *       rawSlot from top.getSize() on is a slot of p's own inventory (see InventoryClickEvent)
 *   PlayerPickupItemEvent pickUp(Player p, Entity e)   an Item (for another entity: an Item with its UUID);
 *       if not cancelled the entity is removed and an Item's stack goes into the inventory
 *   List<String> getConsoleMessages() / getLogMessages();  List<Throwable> getErrors()  (handler/task errors)
 * </pre>
 */
public class StandInServer implements Server {
    private final File serverFolder;
    private final List<String> logMessages = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    private final Logger logger;
    private final StandInConsole console = new StandInConsole();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final PluginClassLoader classLoader = new PluginClassLoader(StandInServer.class.getClassLoader());
    private final StandInWorld world;

    /** All plug-in jars of one server share this loader, so plug-ins reach each other's classes. */
    static final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        void addJar(File jar) throws Exception {
            addURL(jar.toURI().toURL());
        }
    }

    public StandInServer(File serverFolder) {
        this.serverFolder = serverFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                logMessages.add(record.getMessage());
                System.out.println(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        world = new StandInWorld(this, "world");
        Bukkit.setServer(this);
    }

    // ---- org.bukkit.Server ----

    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Exact name ignoring case, else the only online player whose name starts with it; else null. */
    public Player getPlayer(String name) {
        Player found = null;
        int matches = 0;
        for (Player p : world.getPlayers()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
                found = p;
                matches++;
            }
        }
        return matches == 1 ? found : null;
    }

    public Player getPlayer(UUID id) {
        for (Player p : world.getPlayers()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The entity of the world with this UUID, or null (removed and dead entities are gone). */
    public Entity getEntity(UUID uuid) {
        for (Entity e : world.getEntities()) {
            if (e.getUniqueId().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    public List<org.bukkit.World> getWorlds() {
        return Collections.<org.bukkit.World>singletonList(world);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(InventoryType.CHEST, size, title);
    }

    /** Runs the line as sender; true when the command exists. Unknown: "Unknown command." and false. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    // ---- plug-in loading ----

    /** Reads plugin.yml (name, main, version, commands), creates the plug-in and its commands. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(File jar) throws Exception {
        Map<String, Object> description;
        JarFile jarFile = new JarFile(jar);
        try {
            ZipEntry entry = jarFile.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " has no plugin.yml");
            }
            InputStream in = jarFile.getInputStream(entry);
            description = (Map<String, Object>) new Yaml().load(in);
            in.close();
        } finally {
            jarFile.close();
        }
        String name = String.valueOf(description.get("name"));
        if (pluginManager.getPlugin(name) != null) {
            throw new IllegalArgumentException("plug-in " + name + " is already loaded");
        }
        classLoader.addJar(jar);
        Class<?> main = Class.forName(String.valueOf(description.get("main")), true, classLoader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalArgumentException(main + " does not extend JavaPlugin");
        }
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(name, String.valueOf(description.get("version")), jar, new File(serverFolder, "plugins/" + name));
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Object command : ((Map<Object, Object>) declared).keySet()) {
                String key = String.valueOf(command).toLowerCase();
                if (!commands.containsKey(key)) {
                    commands.put(key, new PluginCommand(String.valueOf(command), plugin));
                }
            }
        }
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Loads every *.jar of the folder, in name order. */
    public void loadPlugins(File pluginsFolder) throws Exception {
        File[] jars = pluginsFolder.listFiles();
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            if (jar.isFile() && jar.getName().endsWith(".jar")) {
                loadPlugin(jar);
            }
        }
    }

    /** Enables the loaded plug-ins in load order; an exception from onEnable is logged. */
    public void enablePlugins() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (!plugin.isEnabled()) {
                try {
                    plugin.setEnabled(true);
                } catch (Throwable t) {
                    reportError("Error occurred while enabling " + plugin.getName(), t);
                }
            }
        }
    }

    /** Disables the enabled plug-ins in reverse load order. */
    public void disablePlugins() {
        List<JavaPlugin> plugins = new ArrayList<JavaPlugin>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                try {
                    plugin.setEnabled(false);
                } catch (Throwable t) {
                    reportError("Error occurred while disabling " + plugin.getName(), t);
                }
            }
        }
    }

    public void shutdown() {
        disablePlugins();
        scheduler.cancelAll();
        // The class loader stays open: plug-in threads still running may load classes later.
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    // ---- ticks ----

    public void tick() {
        scheduler.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
        }
    }

    public long getTick() {
        return scheduler.getCurrentTick();
    }

    // ---- test and driver hooks ----

    public StandInWorld getWorld() {
        return world;
    }

    public List<String> getConsoleMessages() {
        return console.getMessages();
    }

    public List<String> getLogMessages() {
        return logMessages;
    }

    public List<Throwable> getErrors() {
        return errors;
    }

    void reportError(String message, Throwable t) {
        errors.add(t);
        System.out.println("[SEVERE] " + message);
        t.printStackTrace(System.out);
    }

    public StandInPlayer joinPlayer(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(world, new Location(world, 0, 64, 0, 0, 0), name, op);
        world.addEntity(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void callEvent(Event event) {
        pluginManager.callEvent(event);
    }

    public EntityDamageByEntityEvent attack(Entity damager, LivingEntity victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, damage);
        callEvent(event);
        if (!event.isCancelled()) {
            Entity source = damager instanceof Projectile ? StandInProjectile.shooterOf(damager) : damager;
            if (source instanceof Player) {
                ((StandInLivingEntity) victim).setKiller((Player) source);
            }
            victim.damage(event.getDamage());
        }
        return event;
    }

    public EntityDamageByEntityEvent projectileHit(Projectile projectile, LivingEntity victim, double damage) {
        EntityDamageByEntityEvent event = attack(projectile, victim, damage);
        projectile.remove();
        return event;
    }

    public void kill(LivingEntity victim, Player killer) {
        StandInLivingEntity living = (StandInLivingEntity) victim;
        living.setKiller(killer);
        living.die();
    }

    public PlayerInteractEvent rightClick(Player player) {
        return interact(player, Action.RIGHT_CLICK_AIR);
    }

    public PlayerInteractEvent leftClick(Player player) {
        return interact(player, Action.LEFT_CLICK_AIR);
    }

    private PlayerInteractEvent interact(Player player, Action action) {
        ItemStack hand = player.getItemInHand();
        if (hand == null || hand.getType() == Material.AIR) {
            hand = null;
        }
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, hand);
        callEvent(event);
        return event;
    }

    public InventoryClickEvent click(Player player, Inventory top, int rawSlot) {
        return click(player, top, rawSlot, InventoryType.SlotType.CONTAINER);
    }

    public InventoryClickEvent click(Player player, Inventory top, int rawSlot, InventoryType.SlotType type) {
        InventoryClickEvent event = new InventoryClickEvent(player, top, type, rawSlot);
        callEvent(event);
        return event;
    }

    public PlayerPickupItemEvent pickUp(Player player, Entity entity) {
        Item item = entity instanceof Item ? (Item) entity
                : new StandInItem(world, entity.getLocation(), null, entity.getUniqueId());
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item);
        callEvent(event);
        if (!event.isCancelled()) {
            entity.remove();
            if (((StandInItem) item).getItemStack() != null) {
                player.getInventory().addItem(((StandInItem) item).getItemStack());
            }
        }
        return event;
    }
}
