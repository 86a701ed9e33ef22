/*
 * Drives item skills through click events on the test server and checks what they leave behind:
 * recorded particle effects, sounds, messages, mob and player health, stack amounts and potion
 * effects. Each test declares an item with one skill line, enables the plugin, puts the item in a
 * player's hand and clicks. It then advances the server by ticks so that delayed and repeating
 * skills can run. Effects are recorded as strings of the form NAME@x,y,z with two decimals;
 * flames() counts them, and the tests also match exact points.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** The effect, message, command and use skills of shared/jobs.md "Skills", each fired by a click. */
class EffectSkillsTest extends PluginTest {
    /**
     * Shared argument prefix for the line skills, with the count appended as the last field by
     * each test. Going by the assertions below, it draws FLAME from the player at (0,64,0) to
     * (10,64,0) and deals 4 damage on each pass.
     */
    private static final String TO_X10 = "%player%+10~%player%~%player%~FLAME~4~";

    /**
     * Counts every FLAME entry recorded in the world so far, whatever its point, so the totals
     * below cover all passes and rings together.
     */
    private long flames() {
        return server.getWorld().getEffects().stream().filter(e -> e.startsWith("FLAME@")).count();
    }

    @Test
    void lineDrawsToThePointAndHurtsWhatItTouchesOncePerRepeat() throws Exception {
        ItemStack held = item("line", "§cLine", "LINE-RIGHT_CLICK*" + TO_X10 + "3");
        enable();
        StandInPlayer p = holding(held);
        // The first mob sits on the line's path at x=5; the second stands 2 blocks to the side and
        // must keep its full 20 health.
        StandInLivingEntity on = mob(5, 64, 0), off = mob(5, 64, 2);
        server.rightClick(p);
        // 60 ticks leaves the repeats time to finish; health going from 20 to 12 is two hits of 4,
        // matching the two draws.
        server.tick(60);
        // 11 points from (0,64,0) to (10,64,0), drawn twice (a count of 3), 4 damage each time.
        assertEquals(22, flames());
        assertTrue(server.getWorld().getEffects().contains("FLAME@10.00,64.00,0.00"));
        assertEquals(12, on.getHealth());
        assertEquals(20, off.getHealth());
        // The caster stands at the line's start yet takes no damage.
        assertEquals(20, p.getHealth());
    }

    @Test
    void slowLineAppearsAfterItsDelay() throws Exception {
        ItemStack held = item("slow", "§cSlow", "SLOW_LINE-RIGHT_CLICK*" + TO_X10 + "2");
        enable();
        StandInPlayer p = holding(held);
        StandInLivingEntity on = mob(5, 64, 0);
        server.rightClick(p);
        // At 39 ticks nothing is drawn yet; the single draw (count 2) lands exactly at tick 40,
        // and one hit of 4 takes the mob from 20 to 16.
        server.tick(39);
        assertEquals(0, flames());
        assertEquals(20, on.getHealth());
        server.tick(1);
        assertEquals(11, flames());
        assertTrue(server.getWorld().getEffects().contains("FLAME@10.00,64.00,0.00"));
        assertEquals(16, on.getHealth());
        assertEquals(20, p.getHealth());
    }

    @Test
    void slowCircleGrowsARingEverySecond() throws Exception {
        ItemStack held = item("ring", "§cRing", "SLOW_CIRCLE-RIGHT_CLICK*5~1~1~1~FLAME~3~2");
        enable();
        StandInPlayer p = holding(held);
        // The mob is 2.5 blocks from the caster, so it lies within 1 block of the rings of radius
        // 2 and 3 but not of 1 or 4.
        StandInLivingEntity mob = mob(0, 64, 2.5);
        server.rightClick(p);
        server.tick(10);
        // Radius 1 only: the caster stands within 1 block of it and is spared.
        assertEquals(360, flames());
        assertEquals(20, mob.getHealth());
        server.tick(20);
        // By tick 30 the radius-2 ring has passed: one hit of 3 takes the mob from 20 to 17.
        assertEquals(17, mob.getHealth());
        server.tick(70);
        // Radii 1 to 4, one a second; the mob lies within 1 block of radii 2 and 3.
        assertEquals(4 * 360, flames());
        assertTrue(server.getWorld().getEffects().contains("FLAME@0.00,64.00,3.00"));
        // Two hits of 3 in all, so 20 drops to 14.
        assertEquals(14, mob.getHealth());
        assertEquals(20, p.getHealth());
    }

    @Test
    void tornadoMovesAlongTheViewHurtingAndLifting() throws Exception {
        ItemStack held = item("storm", "§cStorm", "TORNADO-RIGHT_CLICK*20~3~2~1");
        enable();
        StandInPlayer p = holding(held);
        // One mob stands 5 blocks each side of the caster; only the one at z=5 is ever reached,
        // which is the side the test takes as the view.
        StandInLivingEntity ahead = mob(0, 64, 5), behind = mob(0, 64, -5);
        server.rightClick(p);
        server.tick(10);
        // After 10 ticks the tornado has not yet reached the mob 5 blocks away.
        assertEquals(20, ahead.getHealth());
        server.tick(50);
        // By tick 60 it has taken 6 health and left an upward velocity of exactly 1.
        assertEquals(14, ahead.getHealth());
        assertEquals(1, ahead.getVelocity().getY());
        assertEquals(20, behind.getHealth());
        assertEquals(20, p.getHealth());
        // Exactly one sound is played to the caster.
        assertEquals(Collections.singletonList("ENTITY_EXPERIENCE_ORB_PICKUP"), p.getSounds());
    }

    @Test
    void sendMessage() throws Exception {
        ItemStack held = item("msg", "§cMsg", "SEND_MESSAGE-RIGHT_CLICK*§aHello");
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        // The colour codes in the skill text reach the player unchanged.
        assertEquals(Collections.singletonList("§aHello"), p.getMessages());
    }

    @Test
    void playerCommandRunsAsThePlayer() throws Exception {
        ItemStack held = item("cmd", "§cCmd", "PLAYER_COMMAND-RIGHT_CLICK*/libag list");
        enable();
        StandInPlayer p = holding(held);
        // Fills bag1 so that libag list has a non-empty answer to give.
        console("libag put bag1 cmd");
        server.rightClick(p);
        assertEquals(Collections.singletonList("§7所有的包: bag1"), p.getMessages());
        // The list answer goes to the player who ran the command, and no console line carries it,
        // so the command did not run as the console.
        assertFalse(server.getConsoleMessages().stream().anyMatch(m -> m.contains("所有的包")));
    }

    @Test
    void consoleCommandRunsAsTheConsole() throws Exception {
        ItemStack gem = item("gem", "§bGem");
        ItemStack held = item("cmd", "§cCmd", "CONSOLE_COMMAND-RIGHT_CLICK*libag give %player% bag1");
        enable();
        StandInPlayer p = holding(held);
        console("libag put bag1 gem");
        server.rightClick(p);
        // %player% was replaced by the clicker's name, Steve, before the console ran the command,
        // and the bag's gem reached the clicker's inventory at slot 1.
        assertEquals(gem, p.getInventory().getItem(1));
        assertTrue(server.getConsoleMessages().contains("§7给予 Steve 包成功.(ID:bag1)"));
    }

    @Test
    void onceUsesUpOneOfTheHeldStack() throws Exception {
        // clone() gives a separate stack whose amount can be set to 2, so two uses are needed
        // before the stack runs out.
        ItemStack held = item("once", "§cOnce", "ONCE-RIGHT_CLICK*").clone();
        held.setAmount(2);
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        assertEquals(1, p.getItemInHand().getAmount());
        server.rightClick(p);
        // Using the last one empties the hand to AIR rather than leaving a stack of 0.
        assertEquals(Material.AIR, p.getItemInHand().getType());
    }

    @Test
    void onceEffectPlaysOnceAboveThePlayer() throws Exception {
        // The y field is %player%+1, so the point lands one block above the player at (0,64,0).
        ItemStack held = item("fx", "§cFx", "OnceEffect-RIGHT_CLICK*MOBSPAWNER_FLAMES~%player%~%player%+1~%player%");
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        // 40 ticks pass, yet the list holds a single entry, so the effect does not repeat.
        server.tick(40);
        assertEquals(Collections.singletonList("MOBSPAWNER_FLAMES@0.00,65.00,0.00"), server.getWorld().getEffects());
    }

    @Test
    void soundPlaysAtThePlayer() throws Exception {
        ItemStack held = item("snd", "§cSnd", "SOUND-RIGHT_CLICK*ENTITY_PLAYER_LEVELUP~1~1");
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        assertEquals(Collections.singletonList("ENTITY_PLAYER_LEVELUP"), server.getWorld().getSounds());
    }

    @Test
    void cooldownRefusesTheItemsSkillsUntilItEnds() throws Exception {
        // The cooldown message is set before enable; in the output &c becomes §c and %time%
        // becomes the whole seconds left.
        lang.set("cooldown", "&cwait %time%");
        ItemStack held = item("cd", "§cCd", "CD-RIGHT_CLICK*5", "SEND_MESSAGE-RIGHT_CLICK*go");
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        // The cooldown is 5 s, which is 100 ticks. After 1 tick, 99 remain and the refusal reads
        // 5, so part seconds round up.
        server.tick();
        assertTrue(server.rightClick(p).isCancelled());
        // At tick 40, 60 ticks remain, which reads as wait 3.
        server.tick(39);
        server.rightClick(p);
        // At tick 99 one tick remains and it still reads wait 1; at tick 100 the cooldown has
        // ended and the message skill fires again.
        server.tick(59);
        assertTrue(server.rightClick(p).isCancelled());
        server.tick();
        server.rightClick(p);
        // (The join notice arrives in between.)
        assertEquals(Arrays.asList("go", "§cwait 5", "§cwait 3", "§cwait 1", "go"),
                p.getMessages().stream().filter(m -> m.equals("go") || m.startsWith("§cwait")).collect(Collectors.toList()));
    }

    @Test
    void potionIsAdded() throws Exception {
        ItemStack held = item("pot", "§cPot", "POTION-RIGHT_CLICK*SPEED~200~1");
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        // Both numbers of the skill line, 200 and 1, appear in the recorded text form of the
        // effect.
        assertEquals("[SPEED:200t-x1]", p.getPotionEffects().toString());
    }
}
