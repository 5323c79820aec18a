/*
 * Runs each trigger's job once at its fire time on one daemon Timer thread, keeping the pending
 * task under the trigger's name so it can be cancelled. Scheduling a name that is still pending
 * replaces the entry, and the older task does nothing when it fires. Jobs share the one thread, so
 * a slow job delays later ones.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务管理：任务在后台定时线程上执行，可按名字取消
 */
public class ScheduledManager {
    private static final ScheduledManager instance = new ScheduledManager();
    private final Timer timer = new Timer("ScheduledManager", true);
    private final Map<String, TimerTask> tasks = new HashMap<>();

    public static ScheduledManager getInstance() {
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    // A task runs only while it is still the entry for its name; a cancel or newer
                    // schedule makes it return. The job runs after the lock is released, so it may
                    // schedule or cancel.
                    if (tasks.get(trigger.getName()) != this) {
                        return;
                    }
                    tasks.remove(trigger.getName());
                }
                trigger.getJob().execute(trigger);
            }
        };
        tasks.put(trigger.getName(), task);
        timer.schedule(task, trigger.getFireTime());
    }

    public synchronized void cancel(String name) {
        TimerTask task = tasks.remove(name);
        if (task != null) {
            task.cancel();
        }
    }
}
