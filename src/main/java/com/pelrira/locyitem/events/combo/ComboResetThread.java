/*
 * Runs one timer per player. It sleeps for ComboInterval seconds and then, unless cancel was
 * called meanwhile, removes the player's entries in any letter case from the combo and kill maps.
 * Each removal copies the map and swaps it in with compareAndSet against the stamp it read.
 */
package com.pelrira.locyitem.events.combo;

import com.pelrira.locyitem.Main;

import java.util.HashMap;

public class ComboResetThread extends Thread {

    /**
     * Volatile, so the flag that ComboCache sets from another thread is seen after the sleep.
     */
    volatile boolean cancel = false;
    String playerName;

    public ComboResetThread(String playerName) {
        this.playerName = playerName;
    }

    // Clears the player's combo and kill counters once the interval passes without being cancelled
    public void run() {
        try {
            // ComboInterval is in seconds, so 3 gives a 3000 ms sleep. An interrupted sleep is
            // logged, and the cancel check and removal below still run.
            Thread.sleep(Main.langConfig.getInt("ComboInterval") * 1000);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (cancel) {
            return;
        }

        HashMap<String, Integer> expectComboMap = ComboCache.comboMap.getReference();
        HashMap<String, Integer> comboMap = new HashMap<>(expectComboMap);
        int comboTimestamp = ComboCache.comboMap.getStamp();

        comboMap.keySet().removeIf(key -> key.equalsIgnoreCase(playerName));

        ComboCache.comboMap.compareAndSet(expectComboMap, comboMap, comboTimestamp, comboTimestamp + 1);

        HashMap<String, Integer> expectKillMap = ComboCache.comboKilledMap.getReference();
        HashMap<String, Integer> killMap = new HashMap<>(expectKillMap);
        int killTimestamp = ComboCache.comboKilledMap.getStamp();

        killMap.keySet().removeIf(key -> key.equalsIgnoreCase(playerName));
        ComboCache.comboKilledMap.compareAndSet(expectKillMap, killMap, killTimestamp, killTimestamp + 1);
    }

    public void cancel() {
        cancel = true;
    }
}
