/*
 * Trigger that fires once at the Date given at construction; a Timer runs a past Date at once.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 在指定时间触发一次
 */
public class SimpleTrigger extends Trigger {
    private final Date fireTime;

    public SimpleTrigger(String name, Date fireTime, Job job) {
        super(name, job);
        this.fireTime = fireTime;
    }

    @Override
    public Date getFireTime() {
        return fireTime;
    }
}
