/*
 * Runs each gameplay system of the plug-in through server events and ticks. It covers the upgrade
 * GUI set up by /libag and /liupper, named-monster drops from /lidrop, combo and kill counts on
 * the action bar, and view nudging on attack. It also covers the operator join report, anvil
 * renaming, damage readouts and the periodic saving task. Combo counts are stored on another
 * thread, so those tests read ComboCache through reflection and poll with await before checking
 * the bars.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInItem;
import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** The systems of shared/jobs.md: upgrade GUI, monster drops, combo, attack sense, join notice, anvil, damage info, saving. */
class SystemsTest extends PluginTest {
    // ---- upgrade GUI ----

    /** sword1>sword2 as line1, step 1 needing bag "gems" (the gem) at odds 100; Steve has the GUI open. */
    private Inventory upgradeGui() {
        console("libag put gems gem");
        console("liupper addLine sword1>sword2 line1");
        console("liupper setItem 1 gems line1 100");
        join("Steve");
        console("liupper openGui Steve");
        // The tests below put the item to upgrade in slot 10 and bag items in slots such as 28 and
        // 30. They click 25 as the button and read the result from 16.
        return player("Steve").getOpenInventory().getTopInventory();
    }

    @Test
    void upgradeGuiTakesTheBagItemsAndGivesTheNextItemOfTheLine() throws Exception {
        ItemStack sword = item("sword1", "§aSword");
        item("sword2", "§bSword+");
        ItemStack gem = item("gem", "§eGem");
        enable();
        Inventory gui = upgradeGui();
        gui.setItem(10, sword);
        gem.setAmount(2);
        gui.setItem(30, gem);
        // The button click is cancelled. Odds of 100 make success certain, so one of the two gems
        // is used, the sword leaves slot 10 and sword2 appears in slot 16.
        assertTrue(server.click(player("Steve"), gui, 25).isCancelled());
        assertEquals(1, gui.getItem(30).getAmount());
        assertNull(gui.getItem(10));
        assertEquals("§bSword+", gui.getItem(16).getItemMeta().getDisplayName());
        assertEquals(Collections.singletonList("§e§l>>> §7强化成功"), player("Steve").getMessages());
    }

    @Test
    void upgradeGuiRefusesEmptySlotItemInNoLineMissingBagItemsAndFailsAtOddsZero() throws Exception {
        ItemStack sword = item("sword1", "§aSword");
        item("sword2", "§bSword+");
        ItemStack other = item("other", "§7Other");
        ItemStack gem = item("gem", "§eGem");
        enable();
        Inventory gui = upgradeGui();
        StandInPlayer p = player("Steve");
        // These four clicks produce the four refusals in order. They are an empty slot 10, an item
        // in no line, a sword with no gem present, and, with odds lowered to 0, a roll that fails.
        server.click(p, gui, 25);
        gui.setItem(10, other);
        server.click(p, gui, 25);
        gui.setItem(10, sword);
        server.click(p, gui, 25);
        console("liupper setItem 1 gems line1 0");
        gui.setItem(28, gem);
        server.click(p, gui, 25);
        assertEquals(Arrays.asList("§e§l>>> §7强化物品不能为空.", "§e§l>>> §7此物品无法强化.", "§e§l>>> §7物品不足",
                "§e§l>>> §7强化失败"), p.getMessages());
        // At odds 0 the gem is still taken, while the sword stays and no result is made.
        assertNull(gui.getItem(28));
        assertEquals("§aSword", gui.getItem(10).getItemMeta().getDisplayName());
        assertNull(gui.getItem(16));
    }

    @Test
    void upgradeGuiWaitsUntilTheLastResultIsTakenOut() throws Exception {
        ItemStack sword = item("sword1", "§aSword");
        item("sword2", "§bSword+");
        ItemStack gem = item("gem", "§eGem");
        enable();
        Inventory gui = upgradeGui();
        gem.setAmount(2);
        gui.setItem(30, gem);
        gui.setItem(10, sword);
        server.click(player("Steve"), gui, 25);
        // A second attempt while sword2 still sits in slot 16 is refused, leaving the new sword
        // and the remaining gem untouched.
        gui.setItem(10, sword);
        server.click(player("Steve"), gui, 25);
        assertEquals(Arrays.asList("§e§l>>> §7强化成功", "§e§l>>> §7请先取走右边的强化结果."), player("Steve").getMessages());
        assertEquals("§aSword", gui.getItem(10).getItemMeta().getDisplayName());
        assertEquals(1, gui.getItem(30).getAmount());
    }

    @Test
    void clicksInTheOwnInventoryBelowTheUpgradeGuiAreLeftAlone() throws Exception {
        ItemStack sword = item("sword1", "§aSword");
        item("sword2", "§bSword+");
        ItemStack gem = item("gem", "§eGem");
        enable();
        Inventory gui = upgradeGui();
        gui.setItem(10, sword);
        gui.setItem(30, gem);
        // Raw slot 36 + 16 is slot 25 of Steve's own inventory, below the 36-slot GUI.
        assertFalse(server.click(player("Steve"), gui, 36 + 16).isCancelled());
        assertEquals("§aSword", gui.getItem(10).getItemMeta().getDisplayName());
        assertTrue(player("Steve").getMessages().isEmpty());
    }

    // ---- monster drops ----

    @Test
    void namedMonsterDropsItsListedItemWhenItDies() throws Exception {
        item("gem", "§eGem");
        enable();
        StandInPlayer p = join("Steve");
        // The ampersand code in the command must match the section-sign custom name. A differently
        // named zombie and an unnamed one drop nothing.
        console("lidrop addDrop &cBoss gem 100");
        StandInLivingEntity boss = named(mob(3, 64, 3), "§cBoss");
        server.kill(named(mob(4, 64, 4), "§cOther"), p);
        server.kill(mob(5, 64, 5), p);
        assertTrue(server.getWorld().getDroppedItems().isEmpty());
        server.kill(boss, p);
        assertEquals(Collections.singletonList("§eGem"), dropNames());
        // The drop lands exactly where the boss died.
        assertEquals(boss.getLocation(), server.getWorld().getDroppedItems().get(0).getLocation());
    }

    @Test
    void dropOddsHundredAlwaysDropAndZeroNever() throws Exception {
        item("gem", "§eGem");
        item("dust", "§7Dust");
        // /lidrop refuses 0, so that entry is written into drop.yml before enable.
        YamlConfiguration drop = new YamlConfiguration();
        drop.set("&cBoss.id", Collections.singletonList("dust"));
        drop.set("&cBoss.dust.odds", 0);
        drop.save(new File("plugins/LocyItem/drop.yml"));
        enable();
        console("lidrop addDrop &cBoss gem 100");
        // 500 kills with no killer: odds 100 must give exactly 500 gems and odds 0 must add no
        // dust. A single stray roll either way fails the counts.
        for (int i = 0; i < 500; i++) {
            server.kill(named(mob(0, 64, 3), "§cBoss"), null);
        }
        List<String> drops = dropNames();
        assertEquals(500, drops.size());
        assertEquals(Collections.singleton("§eGem"), new HashSet<String>(drops));
    }

    // ---- combo ----

    @Test
    void comboCountsHitsAndKillsByPlayersOnTheActionBar() throws Exception {
        enable();
        StandInPlayer p = join("Steve");
        StandInLivingEntity zombie = mob(0, 64, 2);
        // A zombie hitting the player is not counted; only the player's own hits and kills show a
        // bar.
        server.attack(zombie, p, 1);
        assertTrue(p.getActionBars().isEmpty());
        hit(p, zombie, 1);
        hit(p, zombie, 2);
        server.kill(zombie, p);
        // The kill is counted on another thread, so the test waits for it before reading three
        // bars: two hits, then the kill raising kills to 1.
        await(() -> count("getKilled", p) == 1);
        assertEquals(Arrays.asList(bar("D", 1, 0), bar("D", 2, 0), bar("D", 2, 1)), p.getActionBars());
        assertTrue(server.getErrors().isEmpty());
    }

    @Test
    void comboRanksChangeAtTheirThresholds() throws Exception {
        // A 1 s interval still holds the combo, since each hit waits only until its own count is
        // stored.
        lang.set("ComboInterval", 1);
        enable();
        StandInPlayer p = join("Steve");
        StandInLivingEntity zombie = mob(0, 64, 2);
        for (int n = 1; n <= 250; n++) {
            hit(p, zombie, n);
        }
        List<String> bars = p.getActionBars();
        String[] ranks = {"D", "C", "C", "B", "B", "A", "A", "S", "S", "SS", "SS", "SSS"};
        // Each pair tests the last combo of one rank and the first of the next. D runs below 15, C
        // from 15, B from 30, A from 50, S from 80, SS from 150 and SSS at 250. Bar index n-1
        // belongs to hit n.
        int[] combos = {14, 15, 29, 30, 49, 50, 79, 80, 149, 150, 249, 250};
        for (int i = 0; i < ranks.length; i++) {
            assertEquals(bar(ranks[i], combos[i], 0), bars.get(combos[i] - 1));
        }
    }

    @Test
    void comboAndKillsResetComboIntervalAfterTheLastHitOrKill() throws Exception {
        lang.set("ComboInterval", 2);
        enable();
        StandInPlayer p = join("Steve");
        StandInLivingEntity first = mob(0, 64, 2);
        hit(p, first, 1);
        Thread.sleep(1000);
        server.kill(first, p);
        await(() -> count("getKilled", p) == 1);
        long killed = System.nanoTime();
        // Both counts must fall to 0 once the interval ends, with the elapsed time measured from
        // the kill; 1500 ms leaves room for scheduling delay.
        await(() -> count("getCombo", p) == 0 && count("getKilled", p) == 0);
        long waited = (System.nanoTime() - killed) / 1000000;
        // 2 s after the kill, not after the hit 1 s before it.
        assertTrue(waited >= 1500, "reset " + waited + " ms after the kill");
        hit(p, mob(0, 64, 3), 1);
        // The third bar shows the fresh hit starting again at combo 1 with 0 kills after the
        // reset.
        assertEquals(Arrays.asList(bar("D", 1, 0), bar("D", 1, 1), bar("D", 1, 0)), p.getActionBars());
    }

    // ---- attack sense ----

    @Test
    void attackSenseNudgesTheViewWithinBoundsAndRestoresItThreeTicksLater() throws Exception {
        lang.set("AttackSense.Enable", true);
        lang.set("AttackSense.yaw.min", 2);
        lang.set("AttackSense.yaw.max", 4);
        lang.set("AttackSense.pitch.min", -3);
        lang.set("AttackSense.pitch.max", -1);
        enable();
        StandInPlayer p = join("Steve");
        StandInLivingEntity zombie = mob(0, 64, 2);
        for (int i = 1; i <= 5; i++) {
            // Each 0-damage attack must move yaw into 2 to 4 and pitch into -3 to -1 from the
            // starting 0 and 0. It must also play one item-break sound.
            server.attack(p, zombie, 0);
            Location nudged = p.getLocation();
            assertTrue(nudged.getYaw() >= 2 && nudged.getYaw() <= 4, "yaw " + nudged.getYaw());
            assertTrue(nudged.getPitch() >= -3 && nudged.getPitch() <= -1, "pitch " + nudged.getPitch());
            // Moving meanwhile is kept; only the angles go back.
            p.teleport(new Location(server.getWorld(), i, 64, 0, nudged.getYaw(), nudged.getPitch()));
            // After 2 ticks the nudged yaw still stands. The third tick restores both angles to 0
            // while keeping the new x.
            server.tick(2);
            assertEquals(nudged.getYaw(), p.getLocation().getYaw());
            server.tick(1);
            assertEquals(new Location(server.getWorld(), i, 64, 0, 0, 0), p.getLocation());
        }
        assertEquals(Collections.nCopies(5, "ENTITY_ITEM_BREAK"), p.getSounds());
    }

    // ---- join notice ----

    @Test
    void operatorGetsTheStatusReportTwentyTicksAfterJoiningAndMaxHealthIsRecorded() throws Exception {
        enable();
        StandInPlayer op = join("Steve");
        // Alex joins without operator rights and must receive no report.
        StandInPlayer guest = server.joinPlayer("Alex", false);
        guest.setMaxHealth(40);
        // A second join event after raising Alex's max health to 40 still leaves 20.0 recorded for
        // Alex.
        server.callEvent(new PlayerJoinEvent(guest));
        // At 19 ticks the operator has nothing. The report arrives on the 20th and lists the
        // default lang.yml switches, with only combo on.
        server.tick(19);
        assertTrue(op.getMessages().isEmpty());
        server.tick(1);
        assertEquals(Arrays.asList("§7===§bLocyItem用量§7===", "§c开启攻击提醒: §7未开启", "§c开启连击: §b已开启",
                "§c增加打击感: §7未开启", "§a以上这些功能均在lang.yml中设置."), op.getMessages());
        assertTrue(guest.getMessages().isEmpty());
        // The map is read by reflection because it lives in the plug-in's own class loader.
        Map<?, ?> maxHealth = (Map<?, ?>) staticField("events.notice.OnJoin", "maxHealth");
        assertEquals(20.0, maxHealth.get("Steve"));
        assertEquals(20.0, maxHealth.get("Alex"));
    }

    // ---- anvil ----

    @Test
    void takingARenamedPluginItemFromTheAnvilResultTurnsSectionSignsIntoAmpersands() throws Exception {
        item("blade", "§cBlade");
        enable();
        StandInPlayer p = join("Steve");
        Inventory anvil = new StandInInventory(InventoryType.ANVIL, 3, "Repair");
        ItemStack renamed = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("§cBlade");
        renamed.setItemMeta(meta);
        anvil.setItem(0, renamed);
        anvil.setItem(2, renamed);
        // A click on the input slot changes nothing. Only taking the result whose name matches a
        // configured item turns § into &.
        server.click(p, anvil, 0);
        server.click(p, anvil, 2, InventoryType.SlotType.RESULT);
        assertEquals("§cBlade", anvil.getItem(0).getItemMeta().getDisplayName());
        assertEquals("&cBlade", anvil.getItem(2).getItemMeta().getDisplayName());
        meta.setDisplayName("§aPlain");
        renamed.setItemMeta(meta);
        anvil.setItem(2, renamed);
        server.click(p, anvil, 2, InventoryType.SlotType.RESULT);
        assertEquals("§aPlain", anvil.getItem(2).getItemMeta().getDisplayName());
    }

    // ---- damage info ----

    @Test
    void damageInfoShowsTheDamageAdditionOnTheActionBar() throws Exception {
        // Against a full-health zombie, 20/2 + 3 = 13, so a 1-damage hit leaves 7.
        ItemStack blade = item("blade", "§cBlade", "DAMAGE_ADDITION-PASSIVE*%thealth%/2+3");
        // With combo off, the damage readout is the only action-bar line.
        lang.set("comboEnable", false);
        YamlConfiguration damageInfo = new YamlConfiguration();
        damageInfo.set("enable", true);
        damageInfo.set("msg", "&7Dealt &b%health%");
        damageInfo.save(new File("plugins/LocyItem/damageInfo.yml"));
        enable();
        StandInPlayer p = holding(blade);
        StandInLivingEntity zombie = mob(0, 64, 2);
        server.attack(p, zombie, 1);
        assertEquals(7.0, zombie.getHealth());
        // The & color codes in msg are stripped from the shown text, and %health% becomes 13, the
        // damage dealt.
        assertEquals(Collections.singletonList("Dealt 13"), p.getActionBars());
    }

    // ---- saving tasks ----

    @Test
    void configFlagsAndUpperAreSavedEveryHundredTicks() throws Exception {
        item("a", "§aA");
        item("b", "§bB");
        enable();
        // One tick runs before any change. At tick 100 the files still lack these edits, and the
        // save on tick 101 is the first to write them.
        server.tick(1);
        ItemStack stone = new ItemStack(Material.STONE);
        ItemMeta meta = stone.getItemMeta();
        meta.setDisplayName("§7Stone");
        stone.setItemMeta(meta);
        // The player holds the stone while the command stores the held item under the id stone.
        server.dispatchCommand(holding(stone), "li save stone");
        console("liupper addLine a>b line1");
        ((FileConfiguration) staticField("configuration.FlagManager", "mainConfig")).set("a", Arrays.asList("X"));
        server.tick(99);
        assertFalse(saved("config.yml").contains("stone"));
        assertFalse(saved("upper.yml").contains("line1"));
        assertFalse(saved("flags.yml").contains("a"));
        server.tick(1);
        assertEquals("§7Stone", saved("config.yml").getItemStack("stone").getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("a", "b"), saved("upper.yml").getStringList("line1"));
        assertEquals(Arrays.asList("X"), saved("flags.yml").getStringList("a"));
    }

    // ---- helpers ----

    private StandInPlayer player(String name) {
        // The cast gives access to the messages and action bars recorded for this player.
        return (StandInPlayer) server.getPlayer(name);
    }

    private static StandInLivingEntity named(StandInLivingEntity mob, String name) {
        mob.setCustomName(name);
        return mob;
    }

    private List<String> dropNames() {
        List<String> names = new ArrayList<String>();
        for (Item item : server.getWorld().getDroppedItems()) {
            names.add(((StandInItem) item).getItemStack().getItemMeta().getDisplayName());
        }
        return names;
    }

    private static String bar(String rank, int combo, int kills) {
        // The text must match the plug-in's action-bar text exactly, with rank, combo count and
        // kill count in that order.
        return "综合评价: " + rank + " 连击数: " + combo + " 连杀数: " + kills;
    }

    /** ComboCache.getCombo / getKilled for the player. */
    private int count(String method, Player p) {
        try {
            // Reflection exceptions are rethrown unchecked, so count can be used inside
            // BooleanSupplier lambdas.
            return (Integer) callStatic("events.combo.ComboCache", method, p);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player hits the mob; combo counts are stored on a thread of their own, so wait for the new count. */
    private void hit(StandInPlayer p, LivingEntity mob, int combo) throws InterruptedException {
        server.attack(p, mob, 0);
        // Waiting for the exact expected count keeps the next hit from racing the combo thread.
        await(() -> count("getCombo", p) == combo);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5 s in nanoseconds. Polls run every 1 ms, and the assertion fails the
        // test once the deadline passes.
        long end = System.nanoTime() + 5000000000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "not reached within 5 s");
            Thread.sleep(1);
        }
    }
}
