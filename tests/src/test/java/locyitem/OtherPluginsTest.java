/*
 * Checks how the plug-in behaves when other plug-ins are loaded before it. It covers a placeholder
 * inside an IF skill line, an entity tagged with NPC metadata and a residence region. Each case
 * runs against the same ring skill or a message skill.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

import com.bekvon.bukkit.residence.api.ResidenceApi;

import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** Issue 4: PlaceholderAPI, Citizens and Residence present, as the plug-in reaches them. */
class OtherPluginsTest extends PluginTest {
    /**
     * The shared ring skill takes an unprotected zombie 3 blocks away from 20 to 16 health.
     */
    private static final String CIRCLE = "CIRCLE-RIGHT_CLICK*3~FLAME~4~2";

    @Test
    void placeholderInIfGatePassesOrCancels() throws Exception {
        ItemStack wand = item("wand", "§aWand", "IF-PASSIVE*%player_level%>=5~null~null",
                "SEND_MESSAGE-RIGHT_CLICK*§aHello");
        enable("PlaceholderAPI");
        StandInPlayer p = holding(wand);
        // At the default level 0 the %player_level%>=5 gate fails, so the right click is cancelled
        // and the message skill never runs.
        assertTrue(server.rightClick(p).isCancelled());
        assertFalse(p.getMessages().contains("§aHello"));
        p.setLevel(5);
        assertFalse(server.rightClick(p).isCancelled());
        assertTrue(p.getMessages().contains("§aHello"));
        assertTrue(server.getErrors().isEmpty(), server.getErrors().toString());
    }

    @Test
    void circleSparesCitizensNpc() throws Exception {
        ItemStack ring = item("ring", "§bRing", CIRCLE);
        enable("Citizens");
        StandInPlayer p = holding(ring);
        StandInLivingEntity npc = mob(0, 64, 3);
        // Only this NPC metadata sets this entity apart; it stands 3 blocks away on the ring yet
        // must keep all 20 health.
        npc.setMetadata("NPC", new FixedMetadataValue(plugin, true));
        StandInLivingEntity mob = mob(0, 64, -3);
        server.rightClick(p);
        server.tick();
        assertEquals(20, npc.getHealth());
        assertEquals(16, mob.getHealth());
    }

    @Test
    void circleHurtsNobodyInsideResidenceWithoutPvp() throws Exception {
        ItemStack ring = item("ring", "§bRing", CIRCLE);
        enable("Residence");
        // The region spans x and z from -10 to 10 with its last flag false, so the caster and the
        // zombie at z 3 both stand inside it.
        ResidenceApi.getResidenceManager().addResidence("spawn", new Location(server.getWorld(), -10, 0, -10),
                new Location(server.getWorld(), 10, 255, 10), false);
        StandInPlayer p = holding(ring);
        StandInLivingEntity inside = mob(0, 64, 3);
        server.rightClick(p);
        server.tick();
        assertEquals(20, inside.getHealth());
        // At x 30 both caster and zombie are outside the region, so the same ring deals its 4
        // damage again.
        p.teleport(new Location(server.getWorld(), 30, 64, 0));
        StandInLivingEntity outside = mob(30, 64, 3);
        server.rightClick(p);
        server.tick();
        assertEquals(16, outside.getHealth());
    }
}
