// Stand-in for a Bukkit server: the scheduler, which runs tasks on server ticks (20 a second).
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A task scheduled during tick T with delay d first runs at tick T + max(d, 1), never inside the
 * scheduling call; a repeating one then runs every max(period, 1) ticks until cancelled. Tasks due
 * in the same tick run in scheduling order. A task's exception is logged and the others still run.
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;
    private int nextId = 1;

    private final class Task implements BukkitTask {
        final int id;
        final Runnable runnable;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.id = nextId++;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 1);
        }

        public int getTaskId() {
            return id;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task t = new Task(task, delay, 0);
        tasks.add(t);
        return t;
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, delay, Math.max(period, 1));
        tasks.add(t);
        return t;
    }

    /** Advances one tick and runs the tasks due in it. */
    public void tick() {
        List<Task> due = new ArrayList<Task>();
        synchronized (this) {
            currentTick++;
            for (Task t : tasks) {
                if (!t.cancelled && t.nextRun <= currentTick) {
                    due.add(t);
                }
            }
        }
        for (Task t : due) {
            if (t.cancelled) {
                continue;
            }
            try {
                t.runnable.run();
            } catch (Throwable e) {
                server.reportError("Task #" + t.id + " generated an exception", e);
            }
            synchronized (this) {
                if (t.period > 0) {
                    t.nextRun = currentTick + t.period;
                } else {
                    t.cancelled = true;
                }
            }
        }
        synchronized (this) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).cancelled) {
                    tasks.remove(i);
                }
            }
        }
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    synchronized void cancelAll() {
        for (Task t : tasks) {
            t.cancelled = true;
        }
        tasks.clear();
    }
}
