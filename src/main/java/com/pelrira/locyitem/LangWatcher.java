/*
 * A scheduler task that saves Main.langConfig to lang.yml in the data folder on each run.
 */
package com.pelrira.locyitem;

import java.io.File;
import java.io.IOException;

import org.bukkit.scheduler.BukkitRunnable;

public class LangWatcher extends BukkitRunnable{

    @Override
    public void run() {
        try {
            Main.langConfig.save(new File(Main.getInstance().getDataFolder(), "lang.yml"));
        } catch (IOException e) {
            // Write failures are printed, not rethrown.
            e.printStackTrace();
        }
    }
}
