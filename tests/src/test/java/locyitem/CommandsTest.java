package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /libag, /lidrop, /liupper and the ItemControl API (issue 7, "Commands"). */
class CommandsTest extends PluginTest {
    /**
     * Prefix of many replies, compared as literal text including its colour codes.
     */
    private static final String TAG = "§7[§aLocyItem§7]";

    /** Writes a file under plugins/LocyItem before enable(). */
    private void file(String name, String... lines) throws Exception {
        // The path is relative to the working directory, and Files.write throws if
        // plugins/LocyItem does not exist yet. Lines are joined with \n and written as UTF-8.
        Files.write(new File("plugins/LocyItem/" + name).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private void items(String... ids) {
        for (String id : ids) {
            // Each id gets the display name "§c" plus the id, so "a" becomes "§ca", the form that
            // names(player) checks.
            item(id, "§c" + id);
        }
    }

    private FileConfiguration upper() throws Exception {
        // Reads the plug-in's in-memory upper configuration through its static field, not the file
        // on disk.
        return (FileConfiguration) staticField("configuration.Upper", "upper");
    }

    /** A LocyItem method, called as another plug-in calls it. */
    private Object call(Object item, String method, Object... args) throws Exception {
        // A method matches on name, on argument count and, when there are arguments, on its first
        // parameter accepting the first argument. Later parameters are not checked.
        for (Method m : pluginClass("api.LocyItem").getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0]))) {
                return m.invoke(item, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object skillType(String name) throws Exception {
        // The raw cast lets Enum.valueOf take an enum class known only at run time. An unknown
        // name throws IllegalArgumentException.
        return Enum.valueOf((Class) pluginClass("api.SkillType"), name);
    }

    @Test
    void bagPutAppendsIdsToTheBag() throws Exception {
        items("a", "b", "c");
        file("bags.yml", "bag1: a");
        enable();
        // The leading and trailing commas in ",b,c," add no empty ids, so bag1 grows from "a" to
        // "a,b,c".
        assertEquals(Collections.singletonList("§7添加成功了呐."), says("libag put bag1 ,b,c,"));
        assertEquals("a,b,c", saved("bags.yml").getString("bag1"));
    }

    @Test
    void bagInfoListsTheBagsItems() throws Exception {
        items("a", "b");
        file("bags.yml", "bag1: a,b");
        enable();
        assertEquals(Collections.singletonList("§7包的信息: a,b"), says("libag info bag1"));
        // An unknown bag gets a reply rather than an error.
        assertEquals(Collections.singletonList("§7包不存在"), says("libag info bag9"));
    }

    @Test
    void bagListNamesTheBagsOfBagsYml() throws Exception {
        items("a", "b");
        file("bags.yml", "bag1: a", "bag2: a,b");
        enable();
        // The bags are listed in the order bags.yml holds them.
        assertEquals(Collections.singletonList("§7所有的包: bag1,bag2"), says("libag list"));
    }

    @Test
    void bagGiveFillsThePlayersInventory() throws Exception {
        items("a", "b");
        file("bags.yml", "bag1: a,b");
        enable();
        StandInPlayer player = join("Steve");
        assertEquals(Collections.singletonList("§7给予 Steve 包成功.(ID:bag1)"), says("libag give Steve bag1"));
        // The bag's items arrive in its order, a then b, and the player is told separately from
        // the command sender.
        assertEquals(Arrays.asList("§ca", "§cb"), names(player));
        assertEquals(Collections.singletonList("§7[§b§l服务器娘§7] §6§lbag1 物品包已经发送至您的仓库了."), player.getMessages());
    }

    @Test
    void dropAddDropWritesTheMonstersDrop() throws Exception {
        items("a");
        enable();
        assertEquals(Collections.singletonList(TAG + "§e§l添加成功了呐."), says("lidrop addDrop &bZombie a 100"));
        // drop.yml keeps each monster under its raw name, with an id list and an odds value per
        // item id.
        assertEquals(Collections.singletonList("a"), saved("drop.yml").getStringList("&bZombie.id"));
        assertEquals(100, saved("drop.yml").getInt("&bZombie.a.odds"));
    }

    @Test
    void dropDelDropRemovesTheMonster() throws Exception {
        items("a");
        file("drop.yml", "'&bZombie':", "  id: [a]", "  a: {odds: 50}", "'&cSkeleton':", "  id: [a]", "  a: {odds: 5}");
        enable();
        // Only the named monster is removed, and the skeleton's entry with odds 5 stays.
        assertEquals(Collections.singletonList(TAG + "§e§l添加移除了呐."), says("lidrop delDrop &bZombie"));
        assertFalse(saved("drop.yml").contains("&bZombie"));
        assertEquals(5, saved("drop.yml").getInt("&cSkeleton.a.odds"));
    }

    @Test
    void upperOpenGuiOpensTheUpgradeGui() throws Exception {
        enable();
        StandInPlayer player = join("Steve");
        // The command replies nothing; the effect shows as the GUI's title and its slot 25.
        assertEquals(Collections.emptyList(), says("liupper openGui Steve"));
        assertEquals("§7[§b§l升级界面§7]", player.getOpenInventory().getTopInventory().getTitle());
        assertEquals("§b§l确认升级", player.getOpenInventory().getTopInventory().getItem(25).getItemMeta().getDisplayName());
    }

    @Test
    void upperAddLineStoresTheLine() throws Exception {
        items("a", "b", "c");
        enable();
        assertEquals(Collections.singletonList("§7强化链已设置，接下来使用/liupper setItem [第几个物品] [物品包] [强化链]——进行强化所需的物品设置."),
                says("liupper addLine a>b>c line1"));
        // "a>b>c" is split on ">" into the ordered list a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), upper().getStringList("line1"));
    }

    @Test
    void upperDeleteEmptiesTheLine() throws Exception {
        items("a", "b");
        file("upper.yml", "line1: [a, b]");
        enable();
        assertEquals(Collections.singletonList("§c删除成功."), says("liupper delete line1"));
        // getStringList also returns an empty list for a missing path, so this passes whether the
        // line is emptied or removed.
        assertEquals(Collections.emptyList(), upper().getStringList("line1"));
    }

    @Test
    void upperSetItemStoresOrReplacesTheStep() throws Exception {
        items("a", "b", "c");
        file("upper.yml", "line1: [a, b]");
        file("bags.yml", "bag1: c");
        enable();
        // Steps are stored as "step-bag-chance". Setting step 1 again with chance 30 replaces the
        // entry instead of adding a second one.
        assertEquals(Collections.emptyList(), says("liupper setItem 1 bag1 line1 50"));
        assertEquals(Collections.singletonList("1-bag1-50"), upper().getStringList("line1/Items"));
        says("liupper setItem 1 bag1 line1 30");
        assertEquals(Collections.singletonList("1-bag1-30"), upper().getStringList("line1/Items"));
    }

    @Test
    void itemControlApiAsAnotherPluginCallsIt() throws Exception {
        ItemStack held = item("wand", "§cWand", "FIREBALL-RIGHT_CLICK*5", "SOUND-RIGHT_CLICK*ENTITY_PLAYER_LEVELUP~1~1");
        enable();
        StandInPlayer player = holding(held);
        // This click fires the fireball, so launched holds 1 from here on. After removeSkill, the
        // click at the next check launches nothing more.
        server.rightClick(player);
        Object wand = callStatic("api.ItemControl", "searchItem", "wand");
        assertEquals("wand", call(wand, "getId"));
        assertEquals(2, ((List<?>) call(wand, "getAllSkill")).size());
        call(wand, "removeSkill", skillType("FIREBALL"));
        server.rightClick(player);
        assertEquals(1, server.getWorld().getLaunched().size());
        Object description = pluginClass("util.Description").getConstructor(String.class).newInstance("LEFT_CLICK*7");
        call(wand, "addSkill", pluginClass("util.ItemSkill").getConstructor(pluginClass("api.SkillType"),
                pluginClass("util.Description")).newInstance(skillType("EGG"), description));
        // The FIREBALL line is gone from config.yml and the EGG skill is appended as
        // "TYPE-description".
        assertEquals(Arrays.asList("SOUND-RIGHT_CLICK*ENTITY_PLAYER_LEVELUP~1~1", "EGG-LEFT_CLICK*7"),
                saved("config.yml").getStringList("wand/Skill"));
        Object flag = pluginClass("util.ItemFlag").getConstructor(String.class).newInstance("noDrop");
        flag.getClass().getMethod("setDescription", String.class).invoke(flag, "yes");
        call(wand, "addFlag", flag);
        assertTrue((Boolean) call(wand, "containsFlag", "noDrop"));
        assertEquals("yes", call(wand, "getDescriptionOfFlag", "noDrop"));
        // A flag is saved to flags.yml as "name*description" under the item id.
        assertEquals(Collections.singletonList("noDrop*yes"), saved("flags.yml").getStringList("wand"));
        // The hand is emptied so the given wand is the only named item in the inventory.
        player.setItemInHand(null);
        call(wand, "give", player);
        assertEquals(Collections.singletonList("§cWand"), names(player));

        Object staff = callStatic("api.ItemControl", "createItem", "staff");
        assertEquals("§7§l测试物品0", ((ItemStack) call(staff, "getItemStack")).getItemMeta().getDisplayName());
        assertTrue(saved("config.yml").contains("staff"));
        call(staff, "addFlag", flag);
        assertEquals("yes", call(staff, "getDescriptionOfFlag", "noDrop"));
        // createItem for an id that already exists returns null instead of replacing it.
        assertNull(callStatic("api.ItemControl", "createItem", "staff"));
        callStatic("api.ItemControl", "delete", "staff");
        // Both the static delete and the instance deleteItem remove the id, so neither lookup
        // finds its item afterwards.
        call(wand, "deleteItem");
        assertNull(callStatic("api.ItemControl", "searchItem", "staff"));
        assertNull(callStatic("api.ItemControl", "searchItem", "wand"));
    }

    @Test
    void wrongArgumentCountGivesTheUsage() throws Exception {
        enable();
        assertEquals(Collections.singletonList("§c请输入正确的指令."), says("libag"));
        // Only the first reply line is compared, which holds the usage text.
        assertEquals(TAG + "§e§l使用/libag put [RPG物品包名] [RPG物品ID] ——往一个RPG包里面放一些物品", says("libag put bag1").get(0));
        assertEquals(TAG + "§e§l使用/lidrop delDrop [怪物名字] ——删除一个名字为xxx的怪物掉落某个RPG物品.", says("lidrop delDrop").get(0));
        assertEquals("§7[§b§lLocyItem强化§7]使用/liupper setItem [第n个物品升级到第n+1的物品(一个数字)] [物品包] [强化链] [强化几率] ——进行强化所需的物品设置.",
                says("liupper setItem 1 bag1 line1").get(0));
    }

    @Test
    void dropPercentageMustBeAWholeNumberFrom1To100() throws Exception {
        items("a");
        enable();
        // 0 and 101 are out of range and 50.5 is not whole; each gets the same reply, and nothing
        // is saved.
        for (String percent : new String[] {"0", "101", "50.5"}) {
            assertEquals(Collections.singletonList("§6§l百分比不是数字或小于等于0或大于100"), says("lidrop addDrop &bZombie a " + percent));
        }
        assertFalse(saved("drop.yml").contains("&bZombie"));
    }

    @Test
    void bagPutWithOneUnknownIdSavesNothing() throws Exception {
        items("a", "b");
        enable();
        // One unknown id rejects the whole put, so a and b are not saved either.
        assertEquals(Collections.singletonList(TAG + "§c§l未找到 zzz 这个物品."), says("libag put bag1 a,zzz,b"));
        assertFalse(saved("bags.yml").contains("bag1"));
    }

    @Test
    void upperLineAndStepChecks() throws Exception {
        items("a", "b", "c");
        file("upper.yml", "line1: [a, b]");
        file("bags.yml", "bag1: c");
        enable();
        // "B" is refused as already in line1, which holds "b", so the check here matches ids
        // regardless of case.
        assertEquals(Arrays.asList("§c物品不能出现在其他的强化链中.", "§c物品B出现在强化链line1中."), says("liupper addLine c>B line2"));
        // A line needs at least two items, so the one-item line2 is refused and never written.
        assertEquals(Collections.singletonList("§7每个强化链中至少包含2个强化物品.无上限."), says("liupper addLine c line2"));
        assertFalse(upper().contains("line2"));
        assertEquals(Collections.singletonList("§7包bag9不存在!"), says("liupper setItem 1 bag9 line1 50"));
        assertEquals(Collections.singletonList("§7强化链 line9 不存在!"), says("liupper setItem 1 bag1 line9 50"));
        // After the refused lines and steps, line1 is still the only key.
        assertEquals(Collections.singletonList("line1"), new ArrayList<>(upper().getKeys(false)));
    }
}
