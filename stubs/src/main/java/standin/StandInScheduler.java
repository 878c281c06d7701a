// Stand-in for a Paper server's scheduler (org.bukkit.scheduler.BukkitScheduler): the host's tick-driven task runner.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks are due at a tick; each tick the main thread runs the due sync tasks itself and hands the
 * due async ones to a small worker pool.
 */
final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool;
    private long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
        AtomicInteger workers = new AtomicInteger();
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "Server worker #" + workers.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private final AtomicBoolean cancelled = new AtomicBoolean();

        private Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public boolean isCancelled() { return cancelled.get(); }

        @Override
        public void cancel() {
            cancelled.set(true);
            synchronized (StandInScheduler.this) {
                tasks.remove(this);
            }
        }

        private void run() {
            if (cancelled.get()) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                server.logPluginError("Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", t);
            }
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || !plugin.isEnabled()) {
            // Paper throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException, so a catch of the former will not see it.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, delay, period);
        tasks.add(task);
        return task;
    }

    /** Runs on the main thread once per tick. */
    void heartbeat(long tick) {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick = tick;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.nextRun > tick) continue;
                due.add(task);
                // A period of 0 runs the task only once here; Paper's scheduler turns a period of
                // 0 into 1 and repeats the task every tick.
                if (task.period > 0) {
                    task.nextRun = tick + task.period;
                } else {
                    it.remove();
                }
            }
        }
        for (Task task : due) {
            if (task.sync) task.run(); else pool.execute(task::run);
        }
    }

    /** Runs work on the worker pool (used for async events). */
    void execute(Runnable work) {
        pool.execute(work);
    }

    void shutdown() {
        synchronized (this) {
            tasks.forEach(t -> t.cancelled.set(true));
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : List.copyOf(tasks)) {
            if (task.owner == plugin) task.cancel();
        }
    }
}
