/*
 * Bukkit task that, on each run, saves the Upper main configuration to upper.yml in the plugin's
 * data folder; an IOException is printed and does not stop the task.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.configuration.Upper;

import java.io.File;
import java.io.IOException;

import org.bukkit.scheduler.BukkitRunnable;

public class UpperWatcher extends BukkitRunnable {
    @Override
    public void run() {
        try {
            Upper.getUpperMain()
                    .save(new File(Main.getInstance().getDataFolder(), "upper.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
