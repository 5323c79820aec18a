/*
 * Pairs a name with the job to run; ScheduledManager keys pending tasks by the name, so same-named
 * triggers replace each other, and subclasses supply the fire time.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 定时触发器：按名字管理，到时间执行 Job
 */
public abstract class Trigger {
    private final String name;
    private final Job job;

    protected Trigger(String name, Job job) {
        this.name = name;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public Job getJob() {
        return job;
    }

    /**
     * 触发时间
     */
    public abstract Date getFireTime();
}
