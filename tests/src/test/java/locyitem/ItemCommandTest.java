/*
 * Exercises the /li command end to end: create, save, give, delete and the paged help, plus the
 * refusals and the silence toward a player who may not use it. Commands go through says() or
 * server.dispatchCommand. Results are read from the reply lines, the players' inventories and
 * messages, and config.yml as read back by saved(). Config keys use / as the path separator, so an
 * item's skills sit under id/Skill next to the ItemStack stored under id.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The /li command (issue 5). */
class ItemCommandTest extends PluginTest {
    /**
     * The prefix the plugin puts before its own replies; the give and bag lines checked elsewhere
     * carry none.
     */
    private static final String TAG = "§7[§aLocyItem§7]";

    @Test
    void createWritesANewTestItem() throws Exception {
        enable();
        // The new item's name carries a running number: 0 for the first create, 1 for the second.
        assertEquals(Collections.singletonList(TAG + "§e§l创建成功: §7§l测试物品0 §7(ID:blade)"), says("li create blade"));
        assertEquals(Collections.singletonList(TAG + "§e§l创建成功: §7§l测试物品1 §7(ID:axe)"), says("li create axe"));
        YamlConfiguration saved = saved("config.yml");
        assertEquals("§7§l测试物品1", saved.getItemStack("axe").getItemMeta().getDisplayName());
        // A created item starts with an empty skill list.
        assertEquals(Collections.emptyList(), saved.getStringList("axe/Skill"));
    }

    @Test
    void saveMakesTheHeldItemAPluginItemWithItsSkills() throws Exception {
        // The skills are in config before the item exists, so save only has to bind the held item
        // to the id gem for them to fire.
        config.set("gem/Skill", Collections.singletonList("SEND_MESSAGE-RIGHT_CLICK*§aHello"));
        enable();
        ItemStack gem = new ItemStack(Material.DIAMOND);
        ItemMeta meta = gem.getItemMeta();
        meta.setDisplayName("§bGem");
        gem.setItemMeta(meta);
        StandInPlayer player = holding(gem);
        server.dispatchCommand(player, "li save gem");
        // The click right after save fires the skill, so save takes effect at once.
        server.rightClick(player);
        assertEquals(Arrays.asList(TAG + "§e§l保存成功: §bGem §7(ID:gem), 技能写在 gem/Skill 下.", "§aHello"),
                player.getMessages());
        // The file is read only after 100 ticks have passed.
        server.tick(100);
        assertEquals("§bGem", saved("config.yml").getItemStack("gem").getItemMeta().getDisplayName());
    }

    @Test
    void savingARenamedItemUnderItsIdRetiresTheOldName() throws Exception {
        ItemStack sword = item("sword", "§cSword", "SEND_MESSAGE-RIGHT_CLICK*§aHello");
        enable();
        StandInPlayer p = holding(sword);
        server.rightClick(p);
        ItemStack blade = sword.clone();
        ItemMeta meta = blade.getItemMeta();
        meta.setDisplayName("§cBlade");
        blade.setItemMeta(meta);
        p.setItemInHand(blade);
        // sword is saved again under the name §cBlade; a stack still named §cSword then matches
        // nothing, so the second click sends no Hello.
        server.dispatchCommand(p, "li save sword");
        p.setItemInHand(sword);
        server.rightClick(p);
        assertEquals(Arrays.asList("§aHello", TAG + "§e§l保存成功: §cBlade §7(ID:sword), 技能写在 sword/Skill 下."),
                p.getMessages());
    }

    @Test
    void giveHandsTheItemToTheSenderOrTheNamedPlayer() throws Exception {
        item("sword", "§cSword");
        enable();
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        // With no player named, the item goes to the sender.
        server.dispatchCommand(steve, "li give sword");
        assertEquals(Collections.singletonList("§7给予 Alex 物品成功.(ID:sword)"), says("li give sword Alex"));
        assertEquals(Collections.singletonList("§cSword"), names(steve));
        assertEquals(Collections.singletonList("§cSword"), names(alex));
    }

    @Test
    void deleteRemovesTheItemFromConfig() throws Exception {
        ItemStack sword = item("sword", "§cSword", "SEND_MESSAGE-RIGHT_CLICK*§aHello");
        item("bow", "§cBow");
        enable();
        StandInPlayer p = holding(sword);
        server.rightClick(p);
        assertEquals(Collections.singletonList(TAG + "§e§l删除成功.(ID:sword)"), says("li delete sword"));
        // After delete the held sword no longer fires, so Hello appears only once.
        server.rightClick(p);
        assertEquals(Collections.singletonList("§aHello"), p.getMessages());
        YamlConfiguration saved = saved("config.yml");
        assertFalse(saved.contains("sword"));
        assertFalse(saved.contains("sword/Skill"));
        // Other items stay in the file.
        assertTrue(saved.contains("bow"));
    }

    @Test
    void helpPagesTheUsageOfAllFourCommands() throws Exception {
        enable();
        String[] commands = {"/li create", "/libag put", "/lidrop addDrop", "/liupper setItem"};
        for (int page = 1; page <= 4; page++) {
            List<String> lines = says("li help " + page);
            // Each page header shows page/4, and page n holds the usage of the nth command in the
            // array.
            assertEquals(TAG + "§e§l帮助 第 " + page + "/4 页", lines.get(0));
            assertTrue(String.join("\n", lines).contains(commands[page - 1]), commands[page - 1]);
        }
        // Both the bare command and an unknown subcommand fall back to page 1.
        assertEquals(says("li help 1"), says("li"));
        assertEquals(says("li help 1"), says("li nothing"));
        assertEquals(Collections.singletonList(TAG + "§c§l页数 5 不存在, 共 4 页."), says("li help 5"));
    }

    @Test
    void nonOperatorGetsNoAnswer() throws Exception {
        item("sword", "§cSword");
        enable();
        // This player comes from joinPlayer with false, unlike join used elsewhere; every command
        // below then gets no reply and changes nothing.
        StandInPlayer player = server.joinPlayer("Alex", false);
        for (String line : new String[] {"li", "li create blade", "li give sword", "li delete sword"}) {
            server.dispatchCommand(player, line);
        }
        assertEquals(Collections.emptyList(), player.getMessages());
        assertEquals(Collections.emptyList(), names(player));
        assertFalse(saved("config.yml").contains("blade"));
        assertTrue(saved("config.yml").contains("sword"));
    }

    @Test
    void refusalsHaveTheirMessages() throws Exception {
        item("sword", "§cSword");
        enable();
        // Two refusals share one message: an id already taken, and an id containing >.
        assertEquals(Collections.singletonList(TAG + "§c§l物品 sword 已存在, 或ID中含有 / , > 这些字符."), says("li create sword"));
        assertEquals(Collections.singletonList(TAG + "§c§l物品 a>b 已存在, 或ID中含有 / , > 这些字符."), says("li create a>b"));
        // A misspelt id first gets a list of similar names, then the not-found line.
        assertEquals(Arrays.asList(TAG + "§e§l相似度超过50%的物品名字有: [sword]", TAG + "§c§l未找到 swrod 这个物品."),
                says("li give swrod Steve"));
        assertEquals(Collections.singletonList("§c§lBob不存在或不在线."), says("li give sword Bob"));
        // From the console, save is refused outright.
        assertEquals(Collections.singletonList(TAG + "§c§l只有玩家才能使用这个指令."), says("li save gem"));
        StandInPlayer player = join("Steve");
        // The first try is made with an empty hand, the second with an unnamed diamond; both are
        // refused.
        server.dispatchCommand(player, "li save gem");
        player.setItemInHand(new ItemStack(Material.DIAMOND));
        server.dispatchCommand(player, "li save gem");
        assertEquals(Arrays.asList(TAG + "§c§l手上没有物品.", TAG + "§c§l这个物品没有名字, 请先给它起个名字."), player.getMessages());
        // Calls util.Control.search by reflection; null means neither try stored an item under
        // gem.
        assertNull(callStatic("util.Control", "search", "gem"));
    }
}
