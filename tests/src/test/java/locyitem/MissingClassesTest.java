/*
 * Drives four plug-in features end to end: a damage expression on a held item, a ring skill cast
 * by right click, the bag command's near-match hint, and the update check against a local HTTP
 * site. Each test writes its items, enables the plug-in, acts through the server and then checks
 * health, world effects, chat or captured console output.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** The classes of issue 3, each through the job that uses it. */
class MissingClassesTest extends PluginTest {
    /** Calculator: decimals and parentheses give the hit's damage; malformed text leaves the hit as it was. */
    @Test
    void damageAdditionEvaluatesItsExpression() throws Exception {
        // With the zombie at its full 20 health, 20/2 + 3.5*2 = 17, so a 1-damage hit becomes 17
        // and leaves 3 health.
        ItemStack axe = item("axe", "§cAxe", "DAMAGE_ADDITION-PASSIVE*%thealth%/2+(3.5*2)");
        // The stray slash before *2 makes this expression malformed, so the 5-damage hit below
        // must pass unchanged: 20 - 5 = 15.
        ItemStack bad = item("bad", "§cBad", "DAMAGE_ADDITION-PASSIVE*%thealth%/*2");
        enable();
        StandInPlayer p = holding(axe);
        StandInLivingEntity mob = mob(0, 64, 2);
        assertEquals(17, server.attack(p, mob, 1).getDamage());
        assertEquals(3, mob.getHealth());
        p.setItemInHand(bad);
        StandInLivingEntity other = mob(0, 64, 2);
        server.attack(p, other, 5);
        assertEquals(15, other.getHealth());
    }

    /** MathsBuilder.buildCircle: the ring around the caster hurts what stands on it and nothing far off. */
    @Test
    void circleHurtsTheRingOnly() throws Exception {
        ItemStack ring = item("ring", "§bRing", "CIRCLE-RIGHT_CLICK*3~FLAME~4~2");
        enable();
        StandInPlayer p = holding(ring);
        // These positions fit a ring of radius 3 dealing 4. This zombie 3 blocks out goes from 20
        // to 16, while the one 10 blocks out and the caster keep 20. A FLAME point is drawn 3
        // along z.
        StandInLivingEntity onRing = mob(-3, 64, 0);
        StandInLivingEntity far = mob(0, 64, 10);
        server.rightClick(p);
        server.tick();
        assertEquals(16, onRing.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(20, p.getHealth());
        assertTrue(server.getWorld().getEffects().contains("FLAME@0.00,64.00,3.00"));
    }

    /** Levenshtein: an unknown id lists the ids at least half alike (swo, sword1: 1 - 3/6); nothing saved. */
    @Test
    void bagPutWithMisspeltIdListsTheSimilarId() throws Exception {
        item("sword1", "§aSword");
        // Against swo, bow has edit distance 3 over length 3, which gives similarity 0, so it must
        // stay out of the list.
        item("bow", "§aBow");
        enable();
        StandInPlayer p = join("Steve");
        p.chat("/libag put bag1 swo");
        List<String> messages = p.getMessages();
        assertTrue(messages.contains("§7[§aLocyItem§7]§e§l相似度超过50%的物品名字有: [sword1]"), messages.toString());
        assertTrue(messages.contains("§7[§aLocyItem§7]§c§l未找到 swo 这个物品."));
        assertFalse(saved("bags.yml").contains("bag1"));
    }

    /** version.Manager: 8 s after enable the console reports the site's newer version and its suggestion. */
    @Test
    void updateCheckReportsNewerVersionAndSuggestion() throws Exception {
        // Port 0 asks for any free port, which is read back below to build the URL.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/version.txt", exchange -> {
            byte[] body = "2.2.0\n请更新到2.2.0".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush keeps the UTF-8 buffer current while the loop polls it for the suggestion
        // text.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            lang.set("updateUrl", "http://127.0.0.1:" + site.getAddress().getPort() + "/version.txt");
            enable();
            // The check fires about 8 s after enable, so 20 s of 200 ms polls leaves slack. On
            // timeout the assertions report whatever was captured.
            long end = System.currentTimeMillis() + 20000;
            while (!captured.toString("UTF-8").contains("请更新到2.2.0") && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
        } finally {
            System.setOut(out);
            site.stop(0);
        }
        String text = captured.toString("UTF-8");
        assertTrue(text.contains("官方版本: 2.2.0"), text);
        assertTrue(text.contains("\n请更新到2.2.0"), text);
    }
}
