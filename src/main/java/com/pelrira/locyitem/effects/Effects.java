/*
 * Draws particle shapes that also hurt living entities near each point. The name string of each
 * constant picks a branch in display. That branch reads its untyped args by position, builds
 * points through MathsBuilder, and for each point plays an Effect through displayParticle and
 * calls damage. Timed branches schedule BukkitRunnable tasks on Main.getInstance(), with periods
 * and delays in whole seconds of 20 ticks, and SlowCircle calls Circle.display for each ring.
 * damage checks the Main.useCitizens and Main.useRes switches and reaches both plugins only
 * through reflection.
 */
package com.pelrira.locyitem.effects;

import com.pelrira.locyitem.Exception.LocyItemWarning;
import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.util.maths.MathsBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public enum Effects {
    Circle("Circle"),
    Line("Line"),
    SlowCircle("SlowCircle"),
    SlowLin("SlowLine"),
    Image("Image");

    Effects(String name) {
        this.name = name;
    }

    /**
     * This string is what display's switch matches: SlowLin carries "SlowLine", so the switch keys
     * on this value, not on the constant name.
     */
    String name;

    /**
     * Hits each living entity in loc's world, other than the caster, whose location is within one
     * block of loc: one 0.8 blocks away takes the full damage, one 1.2 away takes none. A damage
     * of zero returns before any plugin lookup.
     */
    private static void damage (Location loc, Player caster, Integer damage) {
        if (damage == 0) return;
        Object npcRegistry = null;
        Class<?> registryClass = null;
        boolean isAbleReturn = false;
        // Citizens is reached by reflection. If the lookup fails, npcRegistry stays null and NPCs are
        // damaged like any other entity.
        if (Main.useCitizens) {
            try {
                Class<?> api = Class.forName("net.citizensnpcs.api.CitizensAPI");
                npcRegistry = api.getMethod("getNPCRegistry").invoke(null);
                registryClass = Class.forName("net.citizensnpcs.api.npc.NPCRegistry");
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        if (Main.useRes) {
            // Inside a residence, no damage is dealt unless the caster has the pvp flag there
            try {
                Class<?> resAPIClass = Class.forName("com.bekvon.bukkit.residence.api.ResidenceApi");
                Class<?> managerClass = Class.forName("com.bekvon.bukkit.residence.api.ResidenceInterface");
                Class<?> claimResClass = Class.forName("com.bekvon.bukkit.residence.protection.ClaimedResidence");
                Class<?> permission = Class.forName("com.bekvon.bukkit.residence.protection.ResidencePermissions");
                Object resManager = resAPIClass.getMethod("getResidenceManager").invoke(null);
                Object claimRes = managerClass.getMethod("getByLoc", Location.class).invoke(resManager, loc);
                // Outside any residence isAbleReturn stays false, and it also stays false if any
                // reflective step throws, so damage goes ahead.
                if (claimRes == null) {
                    isAbleReturn = false;
                } else {
                    Field permissionField = claimResClass.getDeclaredField("perms");
                    permissionField.setAccessible(true);
                    Object resPermission = permissionField.get(claimRes);
                    Class flagsClass = Class.forName("com.bekvon.bukkit.residence.containers.Flags");
                    isAbleReturn = !((boolean) permission.getMethod
                            ("playerHas", CommandSender.class, Class.forName("com.bekvon.bukkit.residence.containers.Flags"), boolean.class)
                                    .invoke(resPermission, caster, Enum.valueOf(flagsClass, "pvp"), true));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        for (LivingEntity le : loc.getWorld().getLivingEntities()) {
            // isAbleReturn is fixed before the loop, so when it is true the first pass returns and
            // nothing is damaged.
            if (isAbleReturn) return;
            if (npcRegistry != null) {
                // Citizens NPCs are never damaged
                try {
                    // If this reflective call throws, the entity is treated as a non-NPC and can
                    // still be damaged.
                    boolean isNpc = (boolean) registryClass.getMethod("isNPC", Entity.class).invoke(npcRegistry, le);
                    if (isNpc) continue;
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            if (le != caster) {
                if (le.getLocation().distance(loc) <= 1) {
                    le.damage(damage);
                }
            }
        }
    }

    /**
     * The name must match an org.bukkit.Effect constant ignoring case, so "smoke" becomes SMOKE;
     * any other name makes Effect.valueOf throw IllegalArgumentException.
     */
    private static void displayParticle (Location center, String pn) {
        center.getWorld().playEffect(center, Effect.valueOf(pn.toUpperCase()), 1);
    }

    /**
     * Numbers may be any object whose toString parses, so a wrong type or too few args throw
     * NumberFormatException, ClassCastException or ArrayIndexOutOfBoundsException. A name with no
     * case reaches default and does nothing.
     */
    public void display (final Location center, final Object ... args) {
        switch (name) {
            // Circle args are the radius, a float for buildCircle, the effect name, the caster,
            // the damage and an optional run count.
            case "Circle":
                Integer r = Integer.valueOf(args[0].toString());
                Float p = Float.valueOf(args[1].toString());
                final String pen = args[2].toString();
                final Player caster = (Player) args[3];
                final Integer damage = Integer.valueOf(args[4].toString());
                final List<Location> locations = MathsBuilder.buildCircle(center, r, p);
                // With a run count, the task runs at once and then every 20 ticks, and the run
                // whose counter equals the count cancels without drawing. A count of 3 draws at
                // ticks 0 and 20 and stops at tick 40. A count below 1 is never reached, so the
                // task never cancels. Any other argument count draws once.
                if (args.length == 6) {
                    new BukkitRunnable() {
                        Long time = 0l;
                        @Override
                        public void run() {
                            time++;
                            if (Objects.equals(time, Long.valueOf(args[5].toString()))) {
                                cancel();
                            }
                            else {
                                for (Location loc : locations) {
                                    displayParticle(loc, pen);
                                    damage(loc, caster, damage);
                                }
                            }
                        }
                    }.runTaskTimer(Main.getInstance(), 0l, 20l);
                    return;
                }
                for (Location loc : locations) {
                    displayParticle(loc, pen);
                    damage(loc, caster, damage);
                }
                break;
            // Line args are the end location, the effect name, the caster, the damage and an
            // optional run count that works as in Circle.
            case "Line":
                final List<Location> locs = MathsBuilder.buildLine(center, ((Location) args[0]));
                final String pen0 = args[1].toString();
                final Player caster0 = (Player) args[2];
                final Integer damage0 = Integer.valueOf(args[3].toString());
                if (args.length == 5) {
                    new BukkitRunnable() {
                        Long time = 0l;
                        @Override
                        public void run() {
                            time++;
                            if (Objects.equals(time, Long.valueOf(args[4].toString()))) {
                                cancel();
                            }
                            else {
                                for (Location loc : locs) {
                                    displayParticle(loc, pen0);
                                    damage(loc, caster0, damage0);
                                }
                            }
                        }
                    }.runTaskTimer(Main.getInstance(), 0l, 20l);
                    return;
                }
                for (Location loc : locs) {
                    displayParticle(loc, pen0);
                    damage(loc, caster0, damage0);
                }
                break;
            case "SlowLine":
                final List<Location> locs1 = MathsBuilder.buildLine(center, ((Location) args[0]));
                final String pen2 = args[1].toString();
                final Player caster2 = (Player) args[2];
                final Integer damage2 = Integer.valueOf(args[3].toString());
                // args[4] is required here and is a delay in seconds. Every point gets the same
                // delay, so with 2 all points draw together after 40 ticks.
                for (final Location loc : locs1) {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            displayParticle(loc, pen2);
                            damage(loc, caster2, damage2);
                        }
                    }.runTaskLater(Main.getInstance(), 20l * Long.valueOf(args[4].toString()));
                }
                break;
            // SlowCircle args are two radius bounds, the step, the seconds between steps, a value
            // at index 4 that must parse as a float, the effect name, the caster, the damage, and
            // the run count each ring passes on to Circle.
            case "SlowCircle":
                final Integer R = Integer.valueOf(args[0].toString());
                final Integer r0 = Integer.valueOf(args[1].toString());
                final int stime = Integer.valueOf(args[3].toString());
                Float.valueOf(args[4].toString());
                final String pen3 = args[5].toString();
                final Player caster3 = (Player) args[6];
                final Integer damage3 = Integer.valueOf(args[7].toString());
                final Integer allTime = Integer.valueOf(args[8].toString());
                // When args[0] exceeds args[1], rings grow from args[1] by the step and stop
                // before reaching args[0]. With 5, 1 and step 2, rings of radius 1 and 3 are
                // drawn. A step of zero or less never reaches the bound, so the task never
                // cancels.
                if (R > r0) {
                    new BukkitRunnable() {
                        Integer R = Integer.valueOf(args[0].toString());
                        Integer r = Integer.valueOf(args[1].toString());
                        Integer sr = Integer.valueOf(args[2].toString());

                        @Override
                        public void run() {
                            // Each ring is centred on the caster's location at that run and passes
                            // six args, so it starts its own repeating task of allTime runs.
                            Circle.display(caster3.getLocation(), r, 1, pen3, caster3, damage3, allTime);
                            r = sr + r;
                            if (r >= R) {
                                cancel();
                            }
                        }
                    }.runTaskTimer(Main.getInstance(), 0l, stime * 20);
                }
                else {
                    if (r0 > R) {
                        // The runnable's own R starts at args[0] and rises to args[1] inclusive.
                        // With 1, 5 and step 2, rings 1, 3 and 5 are drawn, and the run that draws
                        // 5 also cancels.
                        new BukkitRunnable() {
                            Integer R = Integer.valueOf(args[0].toString());
                            Integer r = Integer.valueOf(args[1].toString());
                            Integer sr = Integer.valueOf(args[2].toString());

                            @Override
                            public void run() {
                                // cancel() only stops later runs, so the circle below is still
                                // drawn on the run that cancels, unless R has passed the end
                                // radius r.
                                if (r <= R) {
                                    cancel();
                                }
                                if (R > r) return;
                                Circle.display(caster3.getLocation(), R, 1, pen3, caster3, damage3, allTime);
                                R = sr + R;
                            }
                        }.runTaskTimer(Main.getInstance(), 0l, stime * 20);
                    }
                    else {
                        // Equal radii throw before any task is scheduled.
                        throw new LocyItemWarning("两个半径不能相等.");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 for 1 and otherwise an integer division widened to float, so 5 gives 1.0 and 2
     * gives 0.0.
     */
    private static float buildProcess (int to) {
        if (to == 1)
            return 1;
        return to/3;
    }
}
