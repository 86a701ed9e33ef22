/*
 * Holds each player's combo count, kill count and pending reset thread in three maps behind
 * AtomicStampedReference. Readers scan the current map, and writers build a new HashMap and swap
 * it in with compareAndSet against the reference and stamp they read. setInfo runs on its own
 * thread: it cancels the player's existing ComboResetThread, starts a new one, then stores the new
 * counts, so each update restarts the reset timer. Player names are matched ignoring case
 * throughout.
 */
package com.pelrira.locyitem.events.combo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicStampedReference;

import org.bukkit.entity.Player;

public class ComboCache {
    /**
     * The stamp goes up by one on each successful swap. compareAndSet needs both the map instance
     * and the stamp to match what the writer read.
     */
    protected static AtomicStampedReference<HashMap<String, Integer>> comboMap = new AtomicStampedReference<>(new HashMap<String, Integer>(), 0);
    protected static AtomicStampedReference<HashMap<String, Integer>> comboKilledMap = new AtomicStampedReference<>(new HashMap<String, Integer>(), 0);
    protected static AtomicStampedReference<HashMap<String, ComboResetThread>> threadMap = new AtomicStampedReference<>(new HashMap<String, ComboResetThread>(), 0);

    /**
     * Scans every entry instead of calling get, so a key stored with different letter case still
     * matches. A player with no entry reads as 0.
     */
    public static int getCombo(Player player) {
        for (Map.Entry<String, Integer> entry : comboMap.getReference().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(player.getName())) {
                return entry.getValue();
            }
        }
        return 0;
    }

    public static int getKilled(Player player) {
        for (Map.Entry<String, Integer> entry : comboKilledMap.getReference().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(player.getName())) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /**
     * Builds a copy without the player's entry and calls cancel on the removed thread. cancel only
     * sets a flag that the thread checks after its sleep, so the thread still finishes sleeping.
     */
    public static void cancelThread(Player player) {
        HashMap<String, ComboResetThread> old = threadMap.getReference();
        HashMap<String, ComboResetThread> newMap = new HashMap<>();
        int stamp = threadMap.getStamp();
        for (Map.Entry<String, ComboResetThread> entry : threadMap.getReference().entrySet()) {
            if (!entry.getKey().equalsIgnoreCase(player.getName())) {
                newMap.put(entry.getKey(), entry.getValue());
            } else {
                entry.getValue().cancel();
            }
        }
        threadMap.compareAndSet(old, newMap, stamp, stamp + 1);
    }

    private static boolean hasCache(Player player) {
        for (String s : threadMap.getReference().keySet()) {
            if (s.equalsIgnoreCase(player.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void setInfo(Player player, int killed, int combo) {
        // The whole update runs off the caller's thread, so a getCombo right after setInfo may
        // still see the old counts.
        Thread run = new Thread(new Runnable() {
            public void run() {
                if (hasCache(player)) {
                    cancelThread(player);
                }
                // The new timer starts counting before it is stored in threadMap.
                ComboResetThread resetThread = new ComboResetThread(player.getName());
                resetThread.start();

                // The put below changes a copy, which the compare-and-set swaps in.
                HashMap<String, ComboResetThread> oldMap = threadMap.getReference();
                HashMap<String, ComboResetThread> newMap = new HashMap<>(oldMap);
                int stamp = threadMap.getStamp();

                newMap.put(player.getName(), resetThread);
                threadMap.compareAndSet(oldMap, newMap, stamp, stamp + 1);

                HashMap<String, Integer> oldCombo = comboMap.getReference();
                HashMap<String, Integer> newCombo = new HashMap<>();
                int comboStamp = comboMap.getStamp();

                // Rebuilding from scratch drops this player's key in any letter case before the
                // exact name is put back.
                for (Map.Entry<String, Integer> entry : comboMap.getReference().entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase(player.getName())) {
                        newCombo.put(entry.getKey(), entry.getValue());
                    }
                }
                newCombo.put(player.getName(), combo);
                comboMap.compareAndSet(oldCombo, newCombo, comboStamp, comboStamp + 1);

                HashMap<String, Integer> oldKilled = comboKilledMap.getReference();
                HashMap<String, Integer> newKilled = new HashMap<>();
                int killedStamp = comboKilledMap.getStamp();

                for (Map.Entry<String, Integer> entry : comboKilledMap.getReference().entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase(player.getName())) {
                        newKilled.put(entry.getKey(), entry.getValue());
                    }
                }
                newKilled.put(player.getName(), killed);
                comboKilledMap.compareAndSet(oldKilled, newKilled, killedStamp, killedStamp + 1);
            }
        });
        run.start();
    }
}
