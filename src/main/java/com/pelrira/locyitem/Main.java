/*
 * Enables the plugin: it prints a console banner, binds four command executors, registers event
 * listeners, and loads several YAML files from the data folder into static fields that other
 * classes read. Each file is created on first run, and where defaults are given, only keys missing
 * from an existing file are filled in. Timers re-run three watcher tasks every 100 ticks and an
 * EventListener task every 20, while a separate thread reports a version check after an
 * eight-second wait. The last steps build the upgrade GUI from lang settings and note whether the
 * Citizens and Residence plugins are loaded.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.commands.BagCommand;
import com.pelrira.locyitem.commands.BaseCommand;
import com.pelrira.locyitem.commands.MonsterDropCommand;
import com.pelrira.locyitem.commands.UpperCommand;
import com.pelrira.locyitem.configuration.FlagManager;
import com.pelrira.locyitem.configuration.Settings;
import com.pelrira.locyitem.configuration.Upper;
import com.pelrira.locyitem.events.ArrowDamageListener;
import com.pelrira.locyitem.events.ArrowListener;
import com.pelrira.locyitem.events.ArrowPickUpListener;
import com.pelrira.locyitem.events.BoulderTossListener;
import com.pelrira.locyitem.events.CDListener;
import com.pelrira.locyitem.events.CircleListener;
import com.pelrira.locyitem.events.ConsoleCmdListener;
import com.pelrira.locyitem.events.EggDamageListener;
import com.pelrira.locyitem.events.EggListener;
import com.pelrira.locyitem.events.EnderPearlDamageListener;
import com.pelrira.locyitem.events.EnderPearlListener;
import com.pelrira.locyitem.events.EntityTeleportListener;
import com.pelrira.locyitem.events.FireBallDamageListener;
import com.pelrira.locyitem.events.FireBallListener;
import com.pelrira.locyitem.events.FishDamageListener;
import com.pelrira.locyitem.events.FishHookDamageListener;
import com.pelrira.locyitem.events.FishHookListener;
import com.pelrira.locyitem.events.FishListener;
import com.pelrira.locyitem.events.ItemDamageListener;
import com.pelrira.locyitem.events.KnifeListener;
import com.pelrira.locyitem.events.LargeFireballDamageListener;
import com.pelrira.locyitem.events.LargeFireballListener;
import com.pelrira.locyitem.events.LineListener;
import com.pelrira.locyitem.events.OnceEffectListener;
import com.pelrira.locyitem.events.OnceListener;
import com.pelrira.locyitem.events.PlayerCommandListener;
import com.pelrira.locyitem.events.PotionListener;
import com.pelrira.locyitem.events.SendMsgListener;
import com.pelrira.locyitem.events.SetHealthListener;
import com.pelrira.locyitem.events.SetLevelListener;
import com.pelrira.locyitem.events.SetMaxHealthListener;
import com.pelrira.locyitem.events.SlowCircleListener;
import com.pelrira.locyitem.events.SlowLineListener;
import com.pelrira.locyitem.events.SmallFireBallDamageListener;
import com.pelrira.locyitem.events.SmallFireBallListener;
import com.pelrira.locyitem.events.SnowBallDamageListener;
import com.pelrira.locyitem.events.SnowBallListener;
import com.pelrira.locyitem.events.SoundListener;
import com.pelrira.locyitem.events.ThrowExpBottleDamageListener;
import com.pelrira.locyitem.events.ThrowExpBottleListener;
import com.pelrira.locyitem.events.ThrowPotionBottleDamageListener;
import com.pelrira.locyitem.events.ThrowPotionBottleListener;
import com.pelrira.locyitem.events.TornadoListener;
import com.pelrira.locyitem.events.UnbreakItemListener;
import com.pelrira.locyitem.events.WitherHeadDamageListener;
import com.pelrira.locyitem.events.WitherHeadListener;
import com.pelrira.locyitem.events.combo.ComboMain;
import com.pelrira.locyitem.events.drop.DropListener;
import com.pelrira.locyitem.events.inventoryevents.EventListener;
import com.pelrira.locyitem.events.inventoryevents.ItemHealthListener;
import com.pelrira.locyitem.events.notice.OnJoin;
import com.pelrira.locyitem.events.script.ScriptRunner;
import com.pelrira.locyitem.events.sense.AttackSenseListener;
import com.pelrira.locyitem.events.upper.GuiMain;
import com.pelrira.locyitem.skills.BoulderToss;
import com.pelrira.locyitem.util.BagList;
import com.pelrira.locyitem.util.ItemMath;
import com.pelrira.locyitem.util.Manager;
import com.pelrira.locyitem.util.UpperGuiMain;
import com.pelrira.locyitem.util.papi.PlaceHolderApiInvoker;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit creates one instance and calls onEnable on it; most state lives in static fields, so
 * other classes reach it without holding a reference.
 */
public class Main extends JavaPlugin {
    /**
     * Set only inside onEnable, after commands and listeners are registered, so getInstance
     * returns null to any code that runs before that assignment, including listener constructors.
     */
    private static Main instance;
    /**
     * Banner lines queued by addOnEnableMsg and printed once, in order, near the start of
     * onEnable.
     */
    private final List<String> msgList = new ArrayList<>();

    public static Main getInstance() {
        return instance;
    }

    private void addOnEnableMsg(String msg) {
        msgList.add(msg);
    }

    /**
     * These four stay null until onEnable assigns them, and each one is also null if createNewFile
     * throws an IOException while its file is being made.
     */
    public static FileConfiguration langConfig;
    public static FileConfiguration dropTable;
    public static FileConfiguration bagSave;
    public static FileConfiguration damageConfig;

    /**
     * Written by the version-check thread no sooner than eight seconds after enable; it stays null
     * until then, and for good if that thread throws first.
     */
    public static String suggestInfo;

    /**
     * Holds the 42 package names from onEnable, one per entry, with the leading spaces trimmed.
     */
    public static final List<String> bukkitImports = new ArrayList<>();

    /**
     * Set to true only at the end of onEnable, when the plugin manager finds a plugin registered
     * under the name Citizens or Residence respectively.
     */
    public static boolean useCitizens = false;
    public static boolean useRes = false;

    public enum Authors {
        PelriRa, SuuS, MoLao
    }

    /**
     * Steps run in a fixed order: configs must be loaded before the GUI reads langConfig, and the
     * GUI inventory must be created before setUpperGuiInventory fills it.
     */
    public void onEnable() {
        addOnEnableMsg("===========[LocyItem]===========");
        addOnEnableMsg("欢迎使用新一代RPG武器插件 LocyItem");
        addOnEnableMsg("作者: ExampleAuthor QQ0000000000");
        addOnEnableMsg("论坛id: ExampleForumUser");
        addOnEnableMsg("请诸位听我一句诗: ");
        addOnEnableMsg("苟利国家生死以,岂因祸福避趋之");
        addOnEnableMsg("当你看到这个消息，你的寿命已经-1s了.");
        addOnEnableMsg("§bPluginsCDTribe-Group");
        for (String msg : msgList) {
            Bukkit.getConsoleSender().sendMessage(msg);
        }
        Bukkit.getLogger().info("加载计算动态引擎");
        ItemMath.jse = new Manager();
        // Scheduled tasks run on the server's main-thread tick loop, so even with zero delay this
        // first runs after onEnable returns, by which time every file below is loaded; 100 ticks
        // is five seconds at the normal 20 ticks per second.
        new ConfigWatcher().runTaskTimer(this, 0L, 100L);
        // registerNewConfiguration writes into the data folder and never creates it, so this call,
        // which creates the data folder, must stay before it.
        saveDefaultConfig();
        // getConfig loads config.yml, which saveDefaultConfig has just copied from the jar if it
        // was absent.
        Settings.mainConfig = getConfig();
        // Each command name must be declared in plugin.yml; otherwise getPluginCommand returns
        // null and setExecutor throws, aborting the rest of onEnable.
        Bukkit.getPluginCommand("li").setExecutor(new BaseCommand());
        Bukkit.getPluginCommand("lidrop").setExecutor(new MonsterDropCommand());
        Bukkit.getPluginCommand("libag").setExecutor(new BagCommand());
        Bukkit.getPluginCommand("liupper").setExecutor(new UpperCommand());
        registerEvents();
        instance = this;
        // Defaults for lang.yml; dotted keys such as assess.D.LessThan become nested YAML sections
        // when set, and each is written only where the file lacks that key.
        HashMap<String, Object> langDefault = new HashMap<>();
        langDefault.put("cooldown",
                "&7[&b&l服务器娘&7] &6&l还剩下 &b&l%time% &6&l秒的物品使用冷却时间!");
        langDefault.put("onBagGive", "&7[&b&l服务器娘&7] &6&l%name% 物品包已经发送至您的仓库了.");
        // Combo settings and, below, the assess grades from D to SSS, whose LessThan limits rise
        // 15, 30, 50, 80, 150, 250, 500; each grade has its own message and enable flag.
        langDefault.put("ComboInterval", 6);
        langDefault.put("comboEnable", true);
        langDefault.put("comboMsg",
                "&e&l综合评价: %assess% &b&l连击数: %combo% &a&l连杀数: %kill%");
        langDefault.put("assess.D.LessThan", 15);
        langDefault.put("assess.D.Msg", "&7D");
        langDefault.put("assess.D.enable", true);
        langDefault.put("assess.C.LessThan", 30);
        langDefault.put("assess.C.Msg", "&cC");
        langDefault.put("assess.C.enable", true);
        langDefault.put("assess.B.LessThan", 50);
        langDefault.put("assess.B.Msg", "&bB");
        langDefault.put("assess.B.enable", true);
        langDefault.put("assess.A.LessThan", 80);
        langDefault.put("assess.A.Msg", "&aA");
        langDefault.put("assess.A.enable", true);
        langDefault.put("assess.S.LessThan", 150);
        langDefault.put("assess.S.Msg", "&eS");
        langDefault.put("assess.S.enable", true);
        langDefault.put("assess.SS.LessThan", 250);
        langDefault.put("assess.SS.Msg", "&e&lSS");
        langDefault.put("assess.SS.enable", true);
        langDefault.put("assess.SSS.LessThan", 500);
        langDefault.put("assess.SSS.Msg", "&e&lSSS");
        langDefault.put("assess.SSS.enable", true);
        // Attack-sense bounds of plus and minus five for pitch and yaw, off by default.
        langDefault.put("AttackSense.pitch.max", 5);
        langDefault.put("AttackSense.pitch.min", -5);
        langDefault.put("AttackSense.yaw.max", 5);
        langDefault.put("AttackSense.yaw.min", -5);
        langDefault.put("AttackSense.Enable", false);
        langDefault.put("UpperGui.Name", "&7[&b&l升级界面&7]");
        // Whole ItemStacks can go in as defaults because Bukkit serializes them into the YAML;
        // setUpperGuiInventory reads them back with getItemStack, so the buttons can be restyled
        // in lang.yml.
        ItemStack acceptItem = new ItemStack(Material.BOOK_AND_QUILL);
        ItemMeta meta = acceptItem.getItemMeta();
        // Item names and lore here use the section sign directly, since nothing translates them;
        // the string defaults use ampersand codes, which must be translated where they are shown,
        // as the GUI title is.
        meta.setDisplayName("§b§l确认升级");
        List<String> acceptItemLore = new ArrayList<>();
        acceptItemLore.add("§e确保你已经放置了足够多的材料.");
        acceptItemLore.add("§e单击后立即升级.");
        meta.setLore(acceptItemLore);
        acceptItem.setItemMeta(meta);
        langDefault.put("UpperGui.accept", acceptItem);
        ItemStack infoItem = new ItemStack(Material.WOOL);
        ItemMeta im = infoItem.getItemMeta();
        im.setDisplayName("§e提示");
        List<String> infoItemLore = new ArrayList<>();
        infoItemLore.add("§7请把材料放在这儿: ->");
        infoItemLore.add("§7将原武器放在左边，点击强化按钮强化.");
        infoItemLore.add("§7强化成功后物品将在右边.");
        im.setLore(infoItemLore);
        infoItem.setItemMeta(im);
        langDefault.put("UpperGui.info", infoItem);
        // Remaining upgrade-GUI defaults: a flag for whether a failed upgrade removes the item,
        // the chat messages for each outcome, and updateUrl.
        langDefault.put("UpperGui.removeItemIfFail", false);
        langDefault.put("UpperGui.nullItem", "&e&l>>> &7强化物品不能为空.");
        langDefault.put("UpperGui.takeResult", "&e&l>>> &7请先取走右边的强化结果.");
        langDefault.put("UpperGui.cannot", "&e&l>>> &7此物品无法强化.");
        langDefault.put("UpperGui.noSuchItem", "&e&l>>> &7物品不足");
        langDefault.put("UpperGui.fail", "&e&l>>> &7强化失败");
        langDefault.put("UpperGui.success", "&e&l>>> &7强化成功");
        langDefault.put("updateUrl", "http://www.forum.example/locyitem-version.txt");
        // Defaults for damageInfo.yml: disabled, with a message holding a %health% placeholder.
        HashMap<String, Object> damageDefault = new HashMap<>();
        damageDefault.put("enable", false);
        damageDefault.put("msg",
                "&7[&b&l服务器娘&7] 造成了 &b%health% &c❤ &7的伤害!");

        // 加载配置文件
        langConfig = registerNewConfiguration("lang", langDefault);
        // A null defaults map leaves a newly created file empty and an existing one unchanged in
        // content, though it is still saved again.
        dropTable = registerNewConfiguration("drop", null);
        bagSave = registerNewConfiguration("bags", null);
        damageConfig = registerNewConfiguration("damageInfo", damageDefault);
        Upper.upper = registerNewConfiguration("upper", null);
        // Only logs whether PlaceholderAPI is present; startup continues either way.
        if (PlaceHolderApiInvoker.hasPAPI()) {
            Bukkit.getLogger().info("成功与PlaceholderAPI连接.");
        } else {
            Bukkit.getLogger().info("找不到PlaceholderAPI." + "不过没有关系，插件仍然可以正常使用.");
        }
        // Loaded before FlagWatcher and UpperWatcher are scheduled; like ConfigWatcher, they first
        // run after onEnable returns and then every 100 ticks.
        FlagManager.mainConfig = registerNewConfiguration("flags", null);
        new FlagWatcher().runTaskTimer(this, 0L, 100L);
        new UpperWatcher().runTaskTimer(this, 0L, 100L);
        // The eight-second sleep and the version calls run on their own thread, so they never hold
        // up the server's main thread during startup.
        Thread CheckVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(8000);
                    // When isNewVersion is true it prints a plain notice; otherwise it prints a
                    // warning that includes the value from getNowVersion.
                    if (com.pelrira.locyitem.version.Manager.isNewVersion()) {
                        System.out.println("LocyItem已经是最新版本了! " + "2.1.8" + " 请继续保持!");
                    } else {
                        System.out.println("§c§l警告==================警告");
                        System.out.println("LocyItem不是最新版本，可能有隐藏的较大Bug或最新功能无法体现");
                        System.out.println("你的版本: " + "2.1.8");
                        System.out.println("官方版本: " + com.pelrira.locyitem.version.Manager.getNowVersion());
                        System.out.println("请及时更新: http://www.forum.example/thread-000000-1-1.html");
                    }
                    // Encodes the suggestion back to GBK bytes and decodes those bytes as UTF-8,
                    // which restores the text only if it was UTF-8 data that had been read as GBK.
                    suggestInfo = new String(com.pelrira.locyitem.version.Manager.getSuggest().getBytes("GBK"), "UTF-8");
                    System.out.println(suggestInfo);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
        CheckVersionThread.start();
        // Runs after bags.yml and the other files are loaded.
        BagList.update();
        //读入imports包
        String info = (
                "    org.bukkit\n" +
                        "    org.bukkit.block\n" +
                        "    org.bukkit.command\n" +
                        "    org.bukkit.command.defaults\n" +
                        "    org.bukkit.configuration\n" +
                        "    org.bukkit.configuration.file\n" +
                        "    org.bukkit.configuration.serialization\n" +
                        "    org.bukkit.conversations\n" +
                        "    org.bukkit.enchantments\n" +
                        "    org.bukkit.entity\n" +
                        "    org.bukkit.entity.minecart\n" +
                        "    org.bukkit.event\n" +
                        "    org.bukkit.event.block\n" +
                        "    org.bukkit.event.enchantment\n" +
                        "    org.bukkit.event.entity\n" +
                        "    org.bukkit.event.hanging\n" +
                        "    org.bukkit.event.inventory\n" +
                        "    org.bukkit.event.painting\n" +
                        "    org.bukkit.event.player\n" +
                        "    org.bukkit.event.server\n" +
                        "    org.bukkit.event.vehicle\n" +
                        "    org.bukkit.event.weather\n" +
                        "    org.bukkit.event.world\n" +
                        "    org.bukkit.generator\n" +
                        "    org.bukkit.help\n" +
                        "    org.bukkit.inventory\n" +
                        "    org.bukkit.inventory.meta\n" +
                        "    org.bukkit.map\n" +
                        "    org.bukkit.material\n" +
                        "    org.bukkit.metadata\n" +
                        "    org.bukkit.permissions\n" +
                        "    org.bukkit.plugin\n" +
                        "    org.bukkit.plugin.java\n" +
                        "    org.bukkit.plugin.messaging\n" +
                        "    org.bukkit.potion\n" +
                        "    org.bukkit.projectiles\n" +
                        "    org.bukkit.scheduler\n" +
                        "    org.bukkit.scoreboard\n" +
                        "    org.bukkit.util\n" +
                        "    org.bukkit.util.io\n" +
                        "    org.bukkit.util.noise\n" +
                        "    org.bukkit.util.permissions\n"
        );
        // The server jar's path, read from its code-source URL as a URI as ScriptManager reads it.
        // For example, "file:/srv/bukkit.jar" becomes "/srv/bukkit.jar".
        Bukkit.getLogger().info(new File(URI.create(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toString())).getPath());
        // String.split drops the trailing empty string left by the final newline, and trim removes
        // the four-space indent, giving 42 bare package names such as org.bukkit.entity.
        for (String s : info.split("\n")) {
            bukkitImports.add(s.trim());
        }
        // A script-loading failure is only logged, so the plugin keeps enabling with scripts
        // unavailable.
        try {
            Bukkit.getLogger().info("加载脚本计算器");
            // The default script is created only when hasNormal reports it missing, and always
            // before tryLoadScripts runs.
            if (!ScriptManager.hasNormal()) {
                ScriptManager.createNormal();
            }
            ScriptManager.tryLoadScripts();
        } catch (Exception e) {
            Bukkit.getLogger().info("脚本加载失败,无法使用.");
            e.printStackTrace();
        }
        // Runs every 20 ticks, once a second at the normal rate, starting on a tick after onEnable
        // returns.
        new EventListener().runTaskTimer(this, 0, 20);
        new Metrics(this);
        // 36 slots is four rows of nine; the title comes from UpperGui.Name, with ampersand color
        // codes turned into section signs.
        UpperGuiMain.guiInventory = Bukkit.createInventory(null, 36, ChatColor.translateAlternateColorCodes('&', langConfig.getString("UpperGui.Name")));
        // Must follow the line above, since it fills UpperGuiMain.guiInventory.
        setUpperGuiInventory();
        // Looked up by registered plugin name, so the result is fixed at the moment onEnable runs.
        if (Bukkit.getPluginManager().getPlugin("Citizens") != null) {
            useCitizens = true;
        }
        if (Bukkit.getPluginManager().getPlugin("Residence") != null) {
            useRes = true;
        }
    }

    /**
     * Lays out the 36-slot GUI: of the top 27 slots, 10 and 16 stay empty, one near each end of
     * the second row, 25 gets the accept item and the rest get glass panes; slot 27, the first of
     * the bottom row, gets the info item, and slots 28 to 35 stay empty.
     */
    private static void setUpperGuiInventory() {
        // One glass stack object is passed to every filler slot; it carries no meta, so each slot
        // shows a plain pane.
        ItemStack lazyGlassItem = new ItemStack(Material.STAINED_GLASS_PANE);
        // getItemStack returns null when the key is missing or holds something else, and setItem
        // with null leaves that slot empty.
        ItemStack lazyAccept = langConfig.getItemStack("UpperGui.accept");
        ItemStack lazyInfo = langConfig.getItemStack("UpperGui.info");
        // Example: i = 16 is skipped, i = 25 gets the accept item and i = 24 gets glass.
        for (int i = 0; i < 27; i++) {
            if (i == 10 || i == 16) {
                continue;
            }
            if (i == 25) {
                UpperGuiMain.guiInventory.setItem(i, lazyAccept);
            } else {
                UpperGuiMain.guiInventory.setItem(i, lazyGlassItem);
            }
        }
        // Set after the loop because the loop covers only slots 0 to 26.
        UpperGuiMain.guiInventory.setItem(27, lazyInfo);
    }

    /**
     * Loads <configName>.yml from the data folder (plugins/LocyItem), creating it if absent. With non-null defaults, it
     * writes each default whose key is missing and never overwrites an existing value. It returns
     * null if creating or saving a new file throws.
     */
    private FileConfiguration registerNewConfiguration(String configName, HashMap<String, Object> defaults) {
        // For example, configName "drop" gives drop.yml in the data folder.
        File f = new File(getDataFolder(), configName + ".yml");
        // Stays null only when createNewFile throws, since the load comes after it; if only save
        // throws, the loaded config with its defaults is still returned.
        FileConfiguration config = null;
        if (!f.exists()) {
            try {
                f.createNewFile();
                config = YamlConfiguration.loadConfiguration(f);
                // New file: every default is set, since the freshly created file holds no keys.
                if (defaults != null)
                    for (String key : defaults.keySet()) {
                        config.set(key, defaults.get(key));
                    }
                config.save(f);
            } catch (IOException exception) {
                exception.printStackTrace();
            }

        } else {
            // Existing file: values already present are kept, even ones such as false or 0.
            config = YamlConfiguration.loadConfiguration(f);
            if (defaults != null)
                for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                    // get returns the supplied default only when the path is absent, so getting
                    // back a NullAbleClass instance means the key is missing; both comparisons
                    // test the same thing. Example: a lang.yml that has cooldown but not
                    // comboEnable receives only comboEnable = true.
                    if (config.get(entry.getKey(), new NullAbleClass()).getClass().equals(NullAbleClass.class) || config.get(entry.getKey(), new NullAbleClass()).getClass() == NullAbleClass.class)
                        config.set(entry.getKey(), entry.getValue());
                }
            try {
                // Saved even when no default was added, so the file is rewritten on every enable.
                config.save(f);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
        // Null only in the createNewFile failure case above.
        return config;
    }

    /**
     * Every listener is registered against this plugin, so Bukkit unregisters them all when the
     * plugin is disabled.
     */
    private void registerEvents() {
        Bukkit.getPluginManager().registerEvents(new UnbreakItemListener(), this);
        Bukkit.getPluginManager().registerEvents(new ItemDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new FireBallListener(), this);
        Bukkit.getPluginManager().registerEvents(new FireBallDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new WitherHeadListener(), this);
        Bukkit.getPluginManager().registerEvents(new WitherHeadDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new EggListener(), this);
        Bukkit.getPluginManager().registerEvents(new EggDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new ArrowDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new ArrowListener(), this);
        Bukkit.getPluginManager().registerEvents(new EnderPearlDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new EnderPearlListener(), this);
        Bukkit.getPluginManager().registerEvents(new ArrowPickUpListener(), this);
        Bukkit.getPluginManager().registerEvents(new FishDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new FishListener(), this);
        Bukkit.getPluginManager().registerEvents(new FishHookListener(), this);
        Bukkit.getPluginManager().registerEvents(new FishHookDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new LargeFireballListener(), this);
        Bukkit.getPluginManager().registerEvents(new DropListener(), this);
        Bukkit.getPluginManager().registerEvents(new LargeFireballDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new SmallFireBallListener(), this);
        Bukkit.getPluginManager().registerEvents(new SmallFireBallDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new SnowBallListener(), this);
        Bukkit.getPluginManager().registerEvents(new SnowBallDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new ThrowExpBottleListener(), this);
        Bukkit.getPluginManager().registerEvents(new ThrowExpBottleDamageListener(), this);
        Bukkit.getPluginManager().registerEvents(new ThrowPotionBottleListener(), this);
        Bukkit.getPluginManager().registerEvents(new ThrowPotionBottleDamageListener(), this);
        // BoulderToss comes from the skills package but is passed to registerEvents like the
        // others, so it must implement Listener.
        Bukkit.getPluginManager().registerEvents(new BoulderToss(), this);
        Bukkit.getPluginManager().registerEvents(new BoulderTossListener(), this);
        Bukkit.getPluginManager().registerEvents(new KnifeListener(), this);
        Bukkit.getPluginManager().registerEvents(new EntityTeleportListener(), this);
        Bukkit.getPluginManager().registerEvents(new SetHealthListener(), this);
        Bukkit.getPluginManager().registerEvents(new SetLevelListener(), this);
        Bukkit.getPluginManager().registerEvents(new SetMaxHealthListener(), this);
        Bukkit.getPluginManager().registerEvents(new CircleListener(), this);
        Bukkit.getPluginManager().registerEvents(new LineListener(), this);
        Bukkit.getPluginManager().registerEvents(new SlowLineListener(), this);
        Bukkit.getPluginManager().registerEvents(new SlowCircleListener(), this);
        Bukkit.getPluginManager().registerEvents(new TornadoListener(), this);
        Bukkit.getPluginManager().registerEvents(new SendMsgListener(), this);
        Bukkit.getPluginManager().registerEvents(new OnceListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerCommandListener(), this);
        Bukkit.getPluginManager().registerEvents(new ConsoleCmdListener(), this);
        Bukkit.getPluginManager().registerEvents(new OnceEffectListener(), this);
        Bukkit.getPluginManager().registerEvents(new SoundListener(), this);
        Bukkit.getPluginManager().registerEvents(new CDListener(), this);
        Bukkit.getPluginManager().registerEvents(new AnvilProtect(), this);
        Bukkit.getPluginManager().registerEvents(new ScriptRunner(), this);
        Bukkit.getPluginManager().registerEvents(new ComboMain(), this);
        Bukkit.getPluginManager().registerEvents(new OnJoin(), this);
        Bukkit.getPluginManager().registerEvents(new AttackSenseListener(), this);
        Bukkit.getPluginManager().registerEvents(new PotionListener(), this);
        Bukkit.getPluginManager().registerEvents(new GuiMain(), this);
        // ItemHealthListener goes to EventListener through its static addListener rather than to
        // Bukkit's plugin manager.
        EventListener.addListener(new ItemHealthListener());
    }
}
