/*
 * Checks that max-health bonuses from carried and worn items are applied and withdrawn over ticks.
 * It also checks that IF and IF_ONLY_ONE_SKILL gates withhold those bonuses, and that one player's
 * failing gate does not stop the bonus for another. Further tests cover SET_MAX_HEALTH surviving
 * later ticks, bag listing, the sample script skill, and that loading scripts leaves no script
 * file open. Each max-health test ticks 20 before reading the value.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.entity.Fireball;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Issues 6, 11, 18 and 19: the jobs their mends make reach their result. */
class MendsTest extends PluginTest {
    @Test
    void carriedAndWornItemsRaiseMaxHealthWhileThere() throws Exception {
        ItemStack charm = item("charm", "§dCharm", "ARMOR_MAX_HEALTH-IN_INVENTORY*10");
        ItemStack helmet = item("helmet", "§dHelmet", "ARMOR_MAX_HEALTH-ARMOR*4");
        enable();
        StandInPlayer p = join("Steve");
        p.getInventory().setItem(5, charm);
        // Bukkit orders armour as boots, leggings, chestplate, helmet, so index 3 is the helmet
        // slot.
        p.getInventory().setArmorContents(new ItemStack[] {null, null, null, helmet});
        server.tick(20);
        // 20 base plus 10 from the charm and 4 from the helmet.
        assertEquals(34, p.getMaxHealth());
        p.getInventory().setItem(5, null);
        // With both removed, the max returns to 20.
        p.getInventory().setArmorContents(null);
        server.tick(20);
        assertEquals(20, p.getMaxHealth());
    }

    @Test
    void failingGatesWithholdTheirItemsMaxHealthBonus() throws Exception {
        ItemStack charm = item("charm", "§dCharm", "IF-PASSIVE*%level%>10~null~null", "ARMOR_MAX_HEALTH-IN_INVENTORY*10");
        ItemStack helmet = item("helmet", "§dHelmet", "IF_ONLY_ONE_SKILL-PASSIVE*has(bag1)~null~null~ARMOR_MAX_HEALTH",
                "ARMOR_MAX_HEALTH-ARMOR*4");
        ItemStack gem = item("gem", "§eGem");
        enable();
        console("libag put bag1 gem");
        StandInPlayer p = join("Steve");
        // Level 3 fails the charm's %level%>10, and no bag1 item is carried, so the helmet's gate
        // fails too.
        p.setLevel(3);
        p.getInventory().setItem(5, charm);
        p.getInventory().setArmorContents(new ItemStack[] {null, null, null, helmet});
        server.tick(20);
        assertEquals(20, p.getMaxHealth());
        p.setLevel(11);
        // Level 11 and the gem in slot 6 pass both gates: 20 + 10 + 4 = 34.
        p.getInventory().setItem(6, gem);
        server.tick(20);
        assertEquals(34, p.getMaxHealth());
    }

    @Test
    void gatesNamingAnotherSkillTypeLeaveTheMaxHealthGatesInForce() throws Exception {
        String other = "IF_ONLY_ONE_SKILL-PASSIVE*%level%>10~null~null~SEND_MESSAGE";
        String own = "IF_ONLY_ONE_SKILL-PASSIVE*%level%>10~null~null~ARMOR_MAX_HEALTH";
        // Each item carries a gate for SEND_MESSAGE before its own gate; the max-health bonus must
        // still follow its own gate.
        ItemStack charm = item("charm", "§dCharm", other, own, "ARMOR_MAX_HEALTH-IN_INVENTORY*10");
        ItemStack helmet = item("helmet", "§dHelmet", other, own, "ARMOR_MAX_HEALTH-ARMOR*4");
        enable();
        StandInPlayer p = join("Steve");
        p.getInventory().setItem(5, charm);
        p.getInventory().setArmorContents(new ItemStack[] {null, null, null, helmet});
        server.tick(20);
        assertEquals(20, p.getMaxHealth());
        p.setLevel(11);
        server.tick(20);
        assertEquals(34, p.getMaxHealth());
    }

    @Test
    void aBrokenGateOfOnePlayerLeavesTheNextPlayersMaxHealth() throws Exception {
        ItemStack cursed = item("cursed", "§8Cursed", "IF-PASSIVE*has(gone)~null~null", "ARMOR_MAX_HEALTH-IN_INVENTORY*10");
        ItemStack charm = item("charm", "§dCharm", "ARMOR_MAX_HEALTH-IN_INVENTORY*10");
        enable();
        // Alex joins first, carrying an item whose gate names an unknown bag, so his check fails
        // with an error before Steve's item is counted.
        join("Alex").getInventory().setItem(5, cursed);
        StandInPlayer p = join("Steve");
        p.getInventory().setItem(5, charm);
        server.tick(20);
        // Steve still gets his 10: 20 + 10 = 30.
        assertEquals(30, p.getMaxHealth());
    }

    @Test
    void setMaxHealthRaisesTheMaxAndItStays() throws Exception {
        ItemStack heart = item("heart", "§cHeart", "SET_MAX_HEALTH-RIGHT_CLICK*40");
        enable();
        StandInPlayer p = holding(heart);
        server.rightClick(p);
        assertEquals(40, p.getMaxHealth());
        server.tick(20);
        // The value is 40 again after 20 ticks, so it is not reset to 20.
        assertEquals(40, p.getMaxHealth());
    }

    @Test
    void bagListNamesEachBagOnce() throws Exception {
        item("sword1", "§aSword");
        enable();
        console("libag put bag1 sword1");
        // sword1 is in two bags; the list answer must name each bag once.
        console("libag put bag2 sword1");
        console("libag list");
        List<String> messages = server.getConsoleMessages();
        assertEquals("§7所有的包: bag1,bag2", messages.get(messages.size() - 1));
    }

    @Test
    void scriptSkillRunsTheSampleScript() throws Exception {
        ItemStack staff = item("staff", "§5Staff", "SCRIPT-RIGHT_CLICK*TestScript");
        enable();
        StandInPlayer p = holding(staff);
        server.rightClick(p);
        // The message list is passed as the failure text, so a mismatch shows what arrived.
        assertTrue(p.getMessages().contains("§e§l你好 Locyitem脚本!"), p.getMessages().toString());
        assertTrue(p.getMessages().contains("§7这是一个发射火球的脚本!"));
        List<Projectile> launched = server.getWorld().getLaunched();
        // The script launched exactly one projectile, and it is a fireball.
        assertEquals(1, launched.size());
        assertTrue(launched.get(0) instanceof Fireball);
    }

    /** Linux lists the process's open files in /proc/self/fd. */
    @Test
    void loadingScriptsLeavesNoScriptFileOpen() throws Exception {
        enable();
        // Each entry in the directory is a link to one open file, and none may point at the script
        // file.
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(open.map(MendsTest::link).anyMatch(file -> file.endsWith("TestScript.li")));
        }
    }

    /**
     * Reads where an fd link points; a link that cannot be read maps to an empty string, which
     * never ends with the script's file name.
     */
    private static String link(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
