package locyitem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInLivingEntity;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Each test starts a fresh stand-in server in the working directory (tests/target/server), which
 * loads plugin/target/LocyItem.jar by its plugin.yml into a fresh class loader and enables it.
 * Items and lang.yml keys given before enable() are written to plugins/LocyItem first.
 */
public abstract class PluginTest {
    protected StandInServer server;
    protected Plugin plugin;
    protected final YamlConfiguration config = new YamlConfiguration();
    protected final YamlConfiguration lang = new YamlConfiguration();

    @BeforeEach
    void cleanServerFolder() throws IOException {
        File plugins = new File("plugins");
        if (plugins.exists()) {
            try (Stream<java.nio.file.Path> walk = Files.walk(plugins.toPath())) {
                walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        new File("plugins/LocyItem").mkdirs();
        // The update check reads this 8 s after enable: a closed port on this machine.
        lang.set("updateUrl", "http://127.0.0.1:9/version.txt");
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.shutdown();
        }
    }

    /** An item in config.yml: key id, an iron sword named name, with these skill lines. */
    protected ItemStack item(String id, String name, String... skills) {
        ItemStack stack = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        stack.setItemMeta(meta);
        config.set(id, stack);
        config.set(id + "/Skill", Arrays.asList(skills));
        return stack;
    }

    /** Writes config.yml and lang.yml, loads the named stand-in plug-ins, then LocyItem, and enables them. */
    protected void enable(String... standIns) throws Exception {
        config.save(new File("plugins/LocyItem/config.yml"));
        lang.save(new File("plugins/LocyItem/lang.yml"));
        server = new StandInServer(new File("."));
        for (String name : standIns) {
            server.loadPlugin(new File(System.getProperty(name.toLowerCase() + ".jar")));
        }
        plugin = server.loadPlugin(new File(System.getProperty("locyitem.jar")));
        server.enablePlugins();
    }

    protected StandInPlayer join(String name) {
        return server.joinPlayer(name, true);
    }

    /** The player holds a copy of the item. */
    protected StandInPlayer holding(ItemStack item) {
        StandInPlayer player = join("Steve");
        player.setItemInHand(item);
        return player;
    }

    protected StandInLivingEntity mob(double x, double y, double z) {
        return server.getWorld().spawnMob(EntityType.ZOMBIE, new Location(server.getWorld(), x, y, z));
    }

    protected boolean console(String line) {
        return server.dispatchCommand(server.getConsoleSender(), line);
    }

    /** The console's answer to the line. */
    protected List<String> says(String line) {
        int from = server.getConsoleMessages().size();
        console(line);
        return new ArrayList<>(server.getConsoleMessages().subList(from, server.getConsoleMessages().size()));
    }

    /** The display names of the stacks in the player's inventory. */
    protected List<String> names(StandInPlayer player) {
        List<String> names = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null) {
                names.add(stack.getItemMeta().getDisplayName());
            }
        }
        return names;
    }

    /** A plug-in class, as the plug-in's own class loader sees it. */
    protected Class<?> pluginClass(String name) throws ClassNotFoundException {
        return Class.forName("com.pelrira.locyitem." + name, true, plugin.getClass().getClassLoader());
    }

    protected Object staticField(String className, String field) throws Exception {
        Field f = pluginClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    protected Object callStatic(String className, String method, Object... args) throws Exception {
        for (Method m : pluginClass(className).getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    protected YamlConfiguration saved(String file) {
        return YamlConfiguration.loadConfiguration(new File("plugins/LocyItem/" + file));
    }
}
