/*
 * A scheduler task that calls BagList.update once on each run.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.util.BagList;

import org.bukkit.scheduler.BukkitRunnable;

public class BagWatcher extends BukkitRunnable{

    public void run() {
        BagList.update();
    }

}
