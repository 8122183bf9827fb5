/* A stand-in for the Paper server: runs tasks on the server's main thread after a delay in ticks (20 a second). */
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ScheduledExecutorService mainThread;

    public BukkitScheduler(ScheduledExecutorService mainThread) {
        this.mainThread = mainThread;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delayTicks) {
        return new BukkitTask(mainThread.schedule(task, delayTicks * 50, TimeUnit.MILLISECONDS));
    }
}
