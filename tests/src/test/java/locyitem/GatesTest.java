/*
 * Checks the conditions that decide whether a clicked item's skills run. These are IF lines with
 * comparisons and bag checks, IF_ONLY_ONE_SKILL lines that gate a single skill type and send pass
 * or fail messages, the click side, the exact display-name match and the Compare operators.
 * Outcomes are read from the player's messages, whether the click event came back cancelled, stack
 * amounts, sounds and potion effects. Failures such as an unknown bag or a malformed inequality
 * show up in the server's error list, which warned() searches.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInPlayer;

/** The rules every click skill rests on: IF, IF_ONLY_ONE_SKILL, the click side, the item match, Compare. */
class GatesTest extends PluginTest {
    /**
     * String.valueOf turns a null message into the text null, so a throwable without a message
     * cannot break the search.
     */
    private boolean warned(String text) {
        return server.getErrors().stream().anyMatch(t -> String.valueOf(t.getMessage()).contains(text));
    }

    @Test
    void ifGateChecksComparisonsAndBags() throws Exception {
        ItemStack hp = item("hp", "§aHp", "IF-PASSIVE*%health%>10", "SEND_MESSAGE-RIGHT_CLICK*hp");
        ItemStack bag = item("bag", "§aBag", "IF-PASSIVE*has(bag1)", "SEND_MESSAGE-RIGHT_CLICK*bag");
        ItemStack gone = item("gone", "§aGone", "IF-PASSIVE*has(gone)", "SEND_MESSAGE-RIGHT_CLICK*gone");
        ItemStack gem = item("gem", "§bGem");
        enable();
        console("libag put bag1 gem");
        StandInPlayer p = holding(hp);
        // Health starts at 20, above 10, so this click passes and sends hp; at health 5 the next
        // click fails and comes back cancelled.
        server.rightClick(p);
        p.setHealth(5);
        assertTrue(server.rightClick(p).isCancelled());
        p.setItemInHand(bag);
        // No item of bag1 is carried yet, so the bag check fails.
        assertTrue(server.rightClick(p).isCancelled());
        // A stick with lore but no display name is carried as well; the bag check must step past
        // it rather than fail on the missing name.
        ItemStack unnamed = new ItemStack(Material.STICK);
        ItemMeta meta = unnamed.getItemMeta();
        meta.setLore(Collections.singletonList("no name"));
        unnamed.setItemMeta(meta);
        p.getInventory().setItem(1, unnamed);
        p.getInventory().setItem(5, gem);
        // With the gem in slot 5, the bag1 check passes.
        server.rightClick(p);
        p.setItemInHand(gone);
        // The bag gone was never made, so this click sends nothing and logs the error that the
        // last assertion looks for.
        server.rightClick(p);
        assertEquals(Arrays.asList("hp", "bag"), p.getMessages());
        assertTrue(warned("包gone在运行过程中被删除"));
    }

    @Test
    void bagGateIgnoresAnItemDeletedAfterItWasPut() throws Exception {
        ItemStack held = item("held", "§aHeld", "IF-PASSIVE*has(bag1)", "SEND_MESSAGE-RIGHT_CLICK*ok");
        ItemStack gem = item("gem", "§bGem");
        item("old", "§7Old");
        enable();
        // bag1 names two items, and one of them is deleted right after; the remaining gem still
        // satisfies has(bag1).
        console("libag put bag1 gem,old");
        console("li delete old");
        console("libag put bag2 gem");
        StandInPlayer p = holding(held);
        p.getInventory().setItem(5, gem);
        server.rightClick(p);
        assertEquals(Collections.singletonList("ok"), p.getMessages());
    }

    @Test
    void ifOnlyOneSkillGatesOnlyItsTypeAndSpeaksOnRightClick() throws Exception {
        // The fields after the condition are the pass message, the fail message and the one skill
        // type the gate covers, here SOUND.
        ItemStack held = item("one", "§aOne", "IF_ONLY_ONE_SKILL-PASSIVE*%level%>=10~&aGo~&cNeed 10~SOUND",
                "SOUND-RIGHT_CLICK*ENTITY_PLAYER_LEVELUP~1~1", "POTION-RIGHT_CLICK*SPEED~200~1");
        enable();
        StandInPlayer p = holding(held);
        // A left click sends neither message, because the gate only speaks on a right click.
        server.leftClick(p);
        assertEquals(Collections.emptyList(), p.getMessages());
        server.rightClick(p);
        assertEquals(Collections.singletonList("§cNeed 10"), p.getMessages());
        assertEquals(Collections.emptyList(), server.getWorld().getSounds());
        // The failed gate withheld the sound but not the potion, which is a different type.
        assertEquals(1, p.getPotionEffects().size());
        p.setLevel(10);
        server.rightClick(p);
        // At level 10 the pass message arrives and the sound plays.
        assertEquals(Arrays.asList("§cNeed 10", "§aGo"), p.getMessages());
        assertEquals(Collections.singletonList("ENTITY_PLAYER_LEVELUP"), server.getWorld().getSounds());
    }

    @ParameterizedTest
    @ValueSource(strings = {"ARROW", "BOULDER_TOSS", "CD", "CIRCLE", "CONSOLE_COMMAND", "EGG", "ENDER_PEARL",
            "Entity_TELEPORT", "FIREBALL", "FISH", "FISH_HOOK", "KNIFE", "LARGE_FIREBALL", "LINE", "OnceEffect",
            "PLAYER_COMMAND", "POTION", "SCRIPT", "SET_HEALTH", "SET_LEVEL", "SET_MAX_HEALTH", "SLOW_CIRCLE",
            "SLOW_LINE", "SMALL_FIREBALL", "SNOW_BALL", "SOUND", "THROWEXPBOTTLE", "THROWPOTIONBOTTLE", "TORNADO",
            "WITHER_HEAD"})
    void aGateForAnotherTypeListedFirstLeavesLaterGatesInForce(String type) throws Exception {
        // The first gate passes, covers SEND_MESSAGE and sends nothing; the second fails for the
        // parameter's type. The item has no other skills, so the only outcome is a cancelled click
        // carrying the second gate's fail message. This shows the first gate's pass did not end
        // the checking.
        ItemStack held = item("two", "§aTwo", "IF_ONLY_ONE_SKILL-PASSIVE*1>0~null~null~SEND_MESSAGE",
                "IF_ONLY_ONE_SKILL-PASSIVE*1>2~null~&cNo~" + type);
        enable();
        StandInPlayer p = holding(held);
        assertTrue(server.rightClick(p).isCancelled());
        assertEquals(Collections.singletonList("§cNo"), p.getMessages());
    }

    @Test
    void ifOnlyOneSkillForAnotherTypeLeavesMessageAndOnceAlone() throws Exception {
        // The gate fails at level 0 but covers only FIREBALL, so the message and once skills still
        // run.
        ItemStack held = item("one", "§aOne", "IF_ONLY_ONE_SKILL-PASSIVE*%level%>=10~null~null~FIREBALL",
                "SEND_MESSAGE-RIGHT_CLICK*hi", "ONCE-RIGHT_CLICK*").clone();
        held.setAmount(2);
        enable();
        StandInPlayer p = holding(held);
        server.rightClick(p);
        assertEquals(Collections.singletonList("hi"), p.getMessages());
        assertEquals(1, p.getItemInHand().getAmount());
    }

    @Test
    void onceUsesNothingOnTheOtherSideOrDuringACooldown() throws Exception {
        ItemStack held = item("once", "§aOnce", "CD-RIGHT_CLICK*5", "ONCE-RIGHT_CLICK*").clone();
        held.setAmount(3);
        enable();
        StandInPlayer p = holding(held);
        // A left click uses nothing, since ONCE is bound to the right click.
        server.leftClick(p);
        assertEquals(3, p.getItemInHand().getAmount());
        server.rightClick(p);
        // The first right click uses one and starts the 5 s cooldown; the second falls within it
        // and uses nothing, so 3 becomes 2.
        server.rightClick(p);
        assertEquals(2, p.getItemInHand().getAmount());
    }

    @Test
    void onceUsesTheItemOfTheHandThatClicked() throws Exception {
        ItemStack once = item("once", "§aOnce", "ONCE-RIGHT_CLICK*").clone();
        once.setAmount(3);
        ItemStack gem = item("gem", "§bGem");
        enable();
        StandInPlayer p = holding(gem);
        p.getInventory().setItemInOffHand(once);
        // Slot 40 is the off hand. The event is raised for the off hand with that hand's item, so
        // only that stack drops from 3 to 2, while the main-hand gem stays at 1.
        server.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(40), EquipmentSlot.OFF_HAND));
        assertEquals(1, p.getItemInHand().getAmount());
        assertEquals(2, p.getInventory().getItem(40).getAmount());
    }

    @Test
    void skillsFireOnlyForTheirClickSideAndTheExactItemName() throws Exception {
        ItemStack held = item("msg", "§aMsg", "SEND_MESSAGE-RIGHT_CLICK*hi");
        enable();
        StandInPlayer p = holding(held);
        server.leftClick(p);
        // A clone with its meta removed has no name, and the iron sword's §aMs is only a prefix of
        // §aMsg. Neither matches, and neither may raise an error.
        ItemStack other = held.clone();
        other.setItemMeta(null);
        p.setItemInHand(other);
        server.rightClick(p);
        other = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = other.getItemMeta();
        meta.setDisplayName("§aMs");
        other.setItemMeta(meta);
        p.setItemInHand(other);
        server.rightClick(p);
        assertEquals(Collections.emptyList(), p.getMessages());
        assertEquals(Collections.emptyList(), server.getErrors());
    }

    @Test
    void compareOperatorsInIfLines() throws Exception {
        // The last entry has no operator: it logs the inequality error and passes nothing. Each
        // condition is also the message its item sends, so the messages list exactly the true
        // ones, in order.
        String[] conditions = {"3>2", "2>3", "2<3", "3<2", "3>=3", "2>=3", "3<=3", "4<=3", "2!=3", "3!=3", "3"};
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < conditions.length; i++) {
            items.add(item("c" + i, "§c" + i, "IF-PASSIVE*" + conditions[i], "SEND_MESSAGE-RIGHT_CLICK*" + conditions[i]));
        }
        enable();
        StandInPlayer p = join("Steve");
        // Each item is put in hand in turn and clicked once.
        for (ItemStack held : items) {
            p.setItemInHand(held);
            server.rightClick(p);
        }
        assertEquals(Arrays.asList("3>2", "2<3", "3>=3", "3<=3", "2!=3"), p.getMessages());
        assertTrue(warned("不等式错误."));
    }
}
