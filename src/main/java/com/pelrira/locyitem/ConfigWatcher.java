package com.pelrira.locyitem;

import com.pelrira.locyitem.configuration.Settings;

import java.io.File;
import java.io.IOException;

import org.bukkit.scheduler.BukkitRunnable;

public class ConfigWatcher extends BukkitRunnable {

    @Override
    public void run() {
        try {
            // Saves Settings.mainConfig to config.yml in the data folder; failures are
            // only printed.
            Settings.mainConfig.save(new File(Main.getInstance().getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
