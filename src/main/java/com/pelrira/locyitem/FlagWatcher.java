/*
 * A scheduler task that writes FlagManager.mainConfig to flags.yml in the plugin's data folder on
 * each run.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.configuration.FlagManager;

import java.io.File;
import java.io.IOException;

import org.bukkit.scheduler.BukkitRunnable;

public class FlagWatcher extends BukkitRunnable{

    @Override
    public void run() {
        try {
            FlagManager.mainConfig.save(new File(Main.getInstance().getDataFolder(), "flags.yml"));
        } catch (IOException e) {
            // A failed save is only printed, so run still returns normally.
            e.printStackTrace();
        }
    }

}
