/*
 * Shows a splash advert built from native ad data on top of the splash activity. showAdv starts a
 * 3-second request timer and asks the shared native manager for an item. The timeout, load success
 * and load failure all race through stopTimer, and only the first one to find the timer still set
 * acts. On success, showSplashView inflates a portrait or landscape layout, fills it from the
 * response and starts a 5-second countdown. Reaching zero, or tapping skip (after a 500 ms delay),
 * reports dismissal to the splash activity; showAdv relies on initAdv having set nativeManager
 * first.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 原生开屏
 */
public class ULAdvOppoNativeSplash extends ULAdvOppoNativeBase {
    /**
     * Seconds left on the skip countdown; each tick lowers it by one and each splash starts it
     * at 5.
     */
    private int timeLeft = 5;
    private static final String OPPO_TAG = "ULAdvOppoNativeSplash";
    /**
     * Non-null only between startSplashRequestTimer and the first stopTimer call; stopTimer uses
     * it as the flag for whether the request is still pending.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;
    /**
     * The countdown label found in the inflated layout; setTimeName writes the remaining seconds
     * into it on the main thread.
     */
    private TextView textView;
    /**
     * The shared manager from ULAdvOppo, assigned only in initAdv, which runs when
     * receiveInitState(true) arrives; showAdv dereferences it after checking initState.
     */
    private ULAdvNativeManager nativeManager;

    public ULAdvOppoNativeSplash(String arg) {
        // The advert key is the simple class name, an underscore and arg, so arg "123" gives
        // "ULAdvOppoNativeSplash_123".
        super(arg, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvOppoNativeSplash.class.getSimpleName(), "_", arg));
    }

    @Override
    public void receiveInitState(boolean initState) {
        this.initState = initState;
        // A false state skips initAdv, so showAdv later reports a skip for this advert instead of
        // requesting.
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        setPreLoadState(1);
        nativeManager = ULAdvOppo.getNativeManager();
        // The provider is bound once per arg, so repeated init calls with the same arg keep the
        // first provider.
        if (null == nativeManager.getProviderByParam(getArg())) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String arg, ULAdvINativeItemCallBack iNativeItemCallBack) {
                    return new ULAdvOppoNativeItem(activity, arg, iNativeItemCallBack);
                }
            });
        }
    }

    @Override
    public void showAdv(final JsonObject showData) {
        // With no splash activity there is nothing to show into, and this return reports nothing,
        // unlike the uninitialised case below.
        if (null == ULSplashActivity.splashActivity) {
            ULLog.e(OPPO_TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initState) {
            ULLog.e(OPPO_TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        // The timer starts before the request, so the 3-second limit covers the whole load.
        startSplashRequestTimer(showData);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(final JsonObject jsonObject, String param, final ULAdvNativeResponseDataItem item) {
                ULLog.i(OPPO_TAG, "onLoadSuccess:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", "onLoadSuccess", getArg()));
                // Returning here skips stopTimer, so the timer keeps running and the timeout later
                // reports the skip.
                if (ULSplashActivity.splashActivity == null)
                    return;
                // A timer already stopped here means the timeout already fired and reported a
                // skip, so a late success must not show the view a second time.
                if (stopTimer()) {
                    ULLog.d(OPPO_TAG, "定时任务内有回调，取消定时");
                    setOpened(true);
                    showSplashView(ULSplashActivity.splashActivity, item, jsonObject);
                }
            }

            @Override
            public void onLoadFailed(JsonObject jsonObject, String param, String errMsg) {
                ULLog.e(OPPO_TAG, "onLoadFailed:" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", "onLoadFailed", getArg(), errMsg));
                if (ULSplashActivity.splashActivity == null)
                    return;
                // Failure is reported as a skip with the SDK's message, and only if the timeout
                // has not already done so.
                if (stopTimer()) {
                    ULLog.d(OPPO_TAG, "定时任务内有回调，取消定时");
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg, jsonObject);
                }
            }
        });
    }

    /**
     * 设置开屏请求超时时间，防止请求广告时间过长。
     */
    private void startSplashRequestTimer(final JsonObject jsonObject) {
        ULLog.i(OPPO_TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(OPPO_TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // A load callback already stopped the timer and handled the result, so the timeout
                // does nothing.
                if (!stopTimer()) {
                    return;
                }
                // Timer tasks run on a background thread, so the skip callback is posted to the main
                // thread, which outlives the splash activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "request time is too lang", jsonObject);
                    }
                });
            }
        };
        //设置超时停止时间
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }

    /**
     * 定时器停止，回收
     */
    private synchronized boolean stopTimer() {
        // The timeout and the load callbacks run on different threads; only the first of them
        // finds the timer running and goes on.
        if (splashRequestTimer == null) {
            return false;
        }
        // Both are cancelled and cleared so that any later caller sees null and returns false.
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }

    private void showSplashView(Activity activity, final ULAdvNativeResponseDataItem item, final JsonObject jsonObject) {
        final INativeAdvanceData response = (INativeAdvanceData) item.getResponse();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // When the merged config's "screen_orientation" is exactly "landscape", the landscape
        // layout is used; any other value or a missing key gives portrait.
        String orientation = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "screen_orientation", "");
        View oppoView = layoutInflater.inflate(CPResourceUtil.getLayoutId(activity, "landscape".equals(orientation) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait"), null);
        // The layout is added at full size over the activity's existing content rather than
        // replacing it.
        activity.addContentView(oppoView, rllp);
        textView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_time_text"));
        // Each splash counts down from 5, even after an earlier one was skipped. setTimeName then
        // counts it down once per second.
        timeLeft = 5;
        textView.setText("5s");
        setTimeName();

        activity.findViewById(CPResourceUtil.getId(activity, "ul_native_skip_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled first so that reaching zero cannot trigger a second
                // dismissal after the skip.
                ScheduledManager.getInstance().cancel("setTimeName");
                onNativeSplashAdDismissedDelay();
            }
        });

        // These lookups go through ULSplashActivity.splashActivity rather than the activity
        // parameter; showAdv passes that same activity.
        RelativeLayout contentLayout = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);

        ImageView imageView = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));
        Glide.with(activity)
                .load(getUrl(response))
                .into(imageView);
        TextView titleText = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_title"));
        titleText.setText(getTitle(response));

        TextView descText = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_desc"));
        descText.setText(getDesc(response));
        // The splash activity is marked as shown before the results are reported below.
        ULSplashActivity.setSplashShown(true);

        // The same fields go to the open/success callbacks and to the click callback, so both
        // report identical ad data.
        final JsonObject nativeData = new JsonObject();
        nativeData.set("title", getTitle(response));
        nativeData.set("desc", getDesc(response));
        nativeData.set("url", getUrl(response));
        nativeData.set("targetTitle", getTargetTitle(response));
        nativeData.set("adSource", "");

        oppoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes to the SDK item first, then a click result with code 1 and a
                // click lifecycle event carrying the ad fields.
                item.onClick();
                ULAdvManager.responseClickNativeAdvResult(jsonObject, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", nativeData, jsonObject);
            }
        });
        // Module-check requests get the ad data through dispatchFailMsgToMc instead of the open,
        // show and success callbacks.
        if (ULTool.GetJsonValBoolean(jsonObject, "isModuleCheck", false)) {
            this.dispatchFailMsgToMc("eventShowOppoAdvCallBack", nativeData.toString());
        } else {
            ULAdvManager.responseOpenNativeAdvResult(jsonObject, getAdvType(), 1, "加载原生广告数据成功", nativeData);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", jsonObject);
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", nativeData, getShowData());
        }
    }

    /**
     * This reschedules itself every 1000 ms under the trigger name "setTimeName" until timeLeft
     * reaches 0. Cancelling by that name first stops two countdowns from running at once.
     */
    private void setTimeName() {
        ScheduledManager.getInstance().cancel("setTimeName");
        Trigger trigger = new SimpleTrigger("setTimeName", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 5, the ticks show 4s, 3s, 2s, 1s and 0s; the fifth tick,
                        // about five seconds in, takes the else branch.
                        timeLeft--;
                        textView.setText(timeLeft + "s");
                        if (timeLeft > 0) {
                            setTimeName();
                        } else {
                            timeLeft = 5;
                            ULLog.i("时间到了");
                            // While the splash activity is paused, reaching zero does not dismiss
                            // it, but timeLeft is still reset to 5.
                            if (!ULSplashActivity.isPaused())
                                onNativeSplashAdDismissed();
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    public void onNativeSplashAdDismissed() {
        // Passing true lets the splash activity move on; both countdown expiry and the delayed
        // skip path end here.
        ULSplashActivity.calcCanJump(true);
    }

    private void onNativeSplashAdDismissedDelay() {
        // Cancelling the trigger name before scheduling means repeated skip taps leave only the
        // latest 500 ms dismissal pending.
        setOpened(false);
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        Trigger trigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 500), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }
}
