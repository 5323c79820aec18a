/*
 * Arms a one-shot named timer on the shared ScheduledManager that calls the listener's onAdTimeOut
 * on the main thread after the given seconds; destroyTimeOutTask with the same name cancels it
 * first.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.Date;

/**
 * 广告加载超时：超时秒数不大于 0 时不计时，超时在主线程回调
 */
public class ULAdvTimeOut {
    private final int seconds;
    private final ULAdvITimeOut listener;

    public ULAdvTimeOut(int seconds, ULAdvITimeOut listener) {
        this.seconds = seconds;
        this.listener = listener;
    }

    public void createTimeOutTask(String name) {
        if (seconds <= 0) {
            return;
        }
        // The product is computed in long, so 5 seconds fires 5000 ms from now; scheduling the
        // same name again makes the earlier task do nothing.
        ScheduledManager.getInstance().schedule(new SimpleTrigger(name, new Date(System.currentTimeMillis() + seconds * 1000L), new Job() {
            @Override
            public void execute(Trigger trigger) {
                // The job runs on the timer's background thread, hence the post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOut();
                    }
                });
            }
        }));
    }

    public void destroyTimeOutTask(String name) {
        ScheduledManager.getInstance().cancel(name);
    }
}
