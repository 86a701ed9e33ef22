package locyitem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInArmorStand;
import standin.StandInFallingBlock;
import standin.StandInLivingEntity;
import standin.StandInPlayer;

class CombatSkillsTest extends PluginTest {
    /** Enables the plug-in with one item of this skill line and returns the player holding it. */
    private StandInPlayer caster(String skill) throws Exception {
        ItemStack item = item("weapon", "§cWeapon", skill);
        enable();
        return holding(item);
    }

    /**
     * Keeps only live entities of the given type, in world order, because getEntities already
     * leaves out dead entities other than players.
     */
    private <T extends Entity> List<T> entities(Class<T> type) {
        return server.getWorld().getEntities().stream().filter(type::isInstance).map(type::cast)
                .collect(Collectors.toList());
    }

    @Test
    void unbreakedResetsDurabilityOnHit() throws Exception {
        StandInPlayer p = caster("UNBREAKED-PASSIVE*false");
        p.getItemInHand().setDurability((short) 5);
        server.attack(p, mob(0, 64, 2), 1);
        // Durability is set to 5 before the hit, so reading -1 afterwards shows that the skill
        // wrote the value rather than leaving it unchanged.
        assertEquals(-1, p.getItemInHand().getDurability());
    }

    @ParameterizedTest
    @CsvSource({"FIREBALL, Fireball", "LARGE_FIREBALL, LargeFireball", "SMALL_FIREBALL, SmallFireball",
            "WITHER_HEAD, WitherSkull", "EGG, Egg", "SNOW_BALL, Snowball", "ARROW, Arrow",
            "ENDER_PEARL, EnderPearl", "FISH, Fish", "FISH_HOOK, FishHook", "THROWEXPBOTTLE, ThrownExpBottle",
            "THROWPOTIONBOTTLE, ThrownPotion"})
    void projectileFirstHitDealsExpression(String skill, String type) throws Exception {
        // With both the player and the zombie at health 20, the expected damage 13 is 20/2+3,
        // leaving the zombie at 20-13 = 7.
        StandInPlayer p = caster(skill + "-RIGHT_CLICK*%thealth%/2+3");
        StandInLivingEntity zombie = mob(0, 64, 3);
        server.rightClick(p);
        List<Projectile> launched = server.getWorld().getLaunched();
        // One right-click must launch exactly one projectile, and that projectile must be of the
        // type named in the CSV row.
        assertEquals(1, launched.size());
        assertInstanceOf(Class.forName("org.bukkit.entity." + type), launched.get(0));
        // Launched along the view (+z), not with the still player's velocity.
        assertEquals(1, launched.get(0).getVelocity().getZ(), 1e-9);
        assertEquals(13, server.projectileHit(launched.get(0), zombie, 1).getDamage());
        assertEquals(7, zombie.getHealth());
    }

    @Test
    void fireballGoneWithoutALivingHitLeavesNoEntry() throws Exception {
        StandInPlayer p = caster("FIREBALL-RIGHT_CLICK*5");
        server.rightClick(p);
        // Removing the first fireball without a hit, then launching a second, leaves the
        // listener's list and map with one entry each, so the removed fireball's entry is gone.
        server.getWorld().getLaunched().get(0).remove();
        server.rightClick(p);
        assertEquals(1, ((List<?>) staticField("events.FireBallDamageListener", "contains")).size());
        assertEquals(1, ((Map<?, ?>) staticField("events.FireBallDamageListener", "fireDamageAble")).size());
    }

    @Test
    void arrowOfSkillCannotBePickedUp() throws Exception {
        StandInPlayer p = caster("ARROW-RIGHT_CLICK*5");
        server.rightClick(p);
        Projectile arrow = server.getWorld().getLaunched().get(0);
        assertTrue(server.pickUp(p, arrow).isCancelled());
        assertFalse(arrow.isDead());
        // An arrow the player launches directly, not through the skill, can still be picked up, so
        // the cancel applies only to the skill's arrows.
        assertFalse(server.pickUp(p, p.launchProjectile(Arrow.class, p.getVelocity())).isCancelled());
    }

    /** The scheduler's tasks not yet finished or cancelled. */
    private int tasks() throws Exception {
        Field tasks = server.getScheduler().getClass().getDeclaredField("tasks");
        tasks.setAccessible(true);
        return ((List<?>) tasks.get(server.getScheduler())).size();
    }

    @Test
    void boulderTossWithNoRoomAboveTheCasterStopsItsTasks() throws Exception {
        StandInPlayer p = caster("BOULDER_TOSS-RIGHT_CLICK*5");
        // Fills the 3x3x3 box at x and z -1..1, y 67..69, which is exactly where the 27 boulder
        // blocks of the next test rise.
        for (int x = -1; x <= 1; x++) {
            for (int y = 67; y <= 69; y++) {
                for (int z = -1; z <= 1; z++) {
                    server.getWorld().setBlock(x, y, z, Material.STONE);
                }
            }
        }
        // The 20 ticks before counting let tasks started at enable settle, so only the skill's
        // tasks can change the count.
        server.tick(20);
        int before = tasks();
        server.rightClick(p);
        server.tick(20);
        assertEquals(before, tasks());
    }

    @Test
    void boulderTossHurtsAroundTheLandedBlock() throws Exception {
        StandInPlayer p = caster("BOULDER_TOSS-RIGHT_CLICK*5");
        server.getWorld().setBlock(0, 65, 3, Material.STONE);
        StandInLivingEntity near = mob(0, 64, 6);
        StandInLivingEntity far = mob(0, 64, 12);
        server.rightClick(p);
        // After 15 ticks all 27 falling blocks (3x3x3) have risen to y 67 or above.
        server.tick(15);
        List<FallingBlock> blocks = entities(FallingBlock.class);
        assertEquals(27, blocks.size());
        assertTrue(blocks.stream().allMatch(b -> b.getLocation().getY() >= 67));
        // Each flies at the target block, the first solid one along the view.
        Location target = new Location(server.getWorld(), 0, 65, 3);
        StandInFallingBlock block = (StandInFallingBlock) blocks.get(0);
        // The expected velocity is the unit vector from the block to the target, scaled to speed
        // 1.85.
        Vector aim = target.toVector().subtract(block.getLocation().toVector()).normalize().multiply(1.85);
        Vector velocity = block.getVelocity();
        assertArrayEquals(new double[] {aim.getX(), aim.getY(), aim.getZ()},
                new double[] {velocity.getX(), velocity.getY(), velocity.getZ()}, 1e-9);
        block.teleport(target);
        // The skill cancels the block's landing event, so the boulder places no block.
        assertTrue(block.land().isCancelled());
        server.tick();
        // The near mob, 3 blocks from the target, loses the line's 5 (20 to 15); the far mob, 9
        // blocks away, and the caster keep 20.
        assertEquals(15, near.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(20, p.getHealth());
    }

    /** Crit chance 0 never crits, 100 always does (a roll of 0-99 below the chance). */
    @ParameterizedTest
    @CsvSource({"0, 16", "100, 10"})
    void knifeHitsTheFirstMobItPasses(int critChance, double health) throws Exception {
        // With chance 0 the first mob loses 4 (20 to 16). With chance 100 it loses 10 (20 to 10)
        // and lightning is recorded. The mob at z=7 is never hit, because the knife stops at the
        // first mob.
        StandInPlayer p = caster("KNIFE-RIGHT_CLICK*4~10~" + critChance + "~267");
        StandInLivingEntity first = mob(0, 64, 5);
        StandInLivingEntity second = mob(0, 64, 7);
        server.rightClick(p);
        StandInArmorStand knife = entities(StandInArmorStand.class).get(0);
        assertEquals(Material.IRON_SWORD, knife.getItemInHand().getType());
        server.tick(30);
        assertEquals(health, first.getHealth());
        assertEquals(health == 10, server.getWorld().getEffects().stream().anyMatch(e -> e.startsWith("LIGHTNING")));
        assertEquals(20, second.getHealth());
        assertTrue(knife.isDead());
        assertTrue(knife.getLocation().getZ() > 2);
    }

    @Test
    void knifeReachesAMobTwelveBlocksAlongTheView() throws Exception {
        // A chance of -1 never crits, so the mob at z=12 loses the normal 4 (20 to 16) once the
        // knife reaches it within 60 ticks.
        StandInPlayer p = caster("KNIFE-RIGHT_CLICK*4~10~-1~267");
        StandInLivingEntity far = mob(0, 64, 12);
        server.rightClick(p);
        server.tick(60);
        assertEquals(16, far.getHealth());
    }

    @Test
    void knifeThatHitsNothingIsRemovedAfterItsHundredSteps() throws Exception {
        StandInPlayer p = caster("KNIFE-RIGHT_CLICK*4~10~0~267");
        server.rightClick(p);
        StandInArmorStand knife = entities(StandInArmorStand.class).get(0);
        // With no mob in the world, 301 ticks let the knife run out and be removed.
        server.tick(301);
        assertTrue(knife.isDead());
    }

    @Test
    void entityTeleportHitsTargetAndLandsBehindIt() throws Exception {
        StandInPlayer p = caster("Entity_TELEPORT-RIGHT_CLICK*5~10~t");
        StandInLivingEntity zombie = mob(0, 64, 5);
        server.rightClick(p);
        // The zombie at z=5 loses the line's 5 (20 to 15), and the caster ends at z=4, one block
        // short of it on the caster's side.
        assertEquals(15, zombie.getHealth());
        Location at = p.getLocation();
        assertArrayEquals(new double[] {0, 64, 4}, new double[] {at.getX(), at.getY(), at.getZ()}, 1e-9);
    }

    @Test
    void entityTeleportWithNothingInSightOnlyTellsTheCaster() throws Exception {
        StandInPlayer p = caster("Entity_TELEPORT-RIGHT_CLICK*5~10~t");
        // A mob at z=-5 stands behind the view, so it keeps 20, the caster stays at z=0 and only a
        // message is sent.
        StandInLivingEntity behind = mob(0, 64, -5);
        server.rightClick(p);
        assertEquals(List.of("§a§l你必须选中一个怪物或者动物!"), p.getMessages());
        assertEquals(20, behind.getHealth());
        assertEquals(0, p.getLocation().getZ());
    }

    @Test
    void setHealthAddsUpToMaxHealth() throws Exception {
        StandInPlayer p = caster("SET_HEALTH-RIGHT_CLICK*%health%+4");
        p.setHealth(10);
        server.rightClick(p);
        // 10+4 gives 14; then 18+4 = 22 is held to the maximum of 20.
        assertEquals(14, p.getHealth());
        p.setHealth(18);
        server.rightClick(p);
        assertEquals(20, p.getHealth());
    }

    @Test
    void setLevelRaisesLevel() throws Exception {
        StandInPlayer p = caster("SET_LEVEL-RIGHT_CLICK*%level%+1");
        p.setLevel(9);
        server.rightClick(p);
        // 9+1 gives level 10.
        assertEquals(10, p.getLevel());
    }
}
