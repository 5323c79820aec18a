/*
 * Wraps the SDK's RewardVideoAd as one rewarded-video slot in the ad framework. initAdv builds the
 * ad object once the game Activity exists and init has succeeded, then preloads it. loadAdv sends
 * a request and arms a timeout task keyed by a per-request serial number; the success and failure
 * callbacks cancel that task, and onAdTimeOut simply preloads again. showAdv plays the ad only
 * when init is done, preLoadState is neither 2 nor 3, and the SDK reports it ready; otherwise it
 * reports a skip. The playback callbacks update the clicked, completed and closed flags, and
 * doClose turns them into one success or failure report per show before scheduling the next
 * preload.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvITimeOut;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.adv.ULAdvTimeOut;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/**
 * OPPO 视频广告
 */
public class ULAdvOppoVideo extends ULAdvObjectBase implements ULAdvITimeOut {
    // 日志 TAG
    private final static String OPPO_TAG = ULAdvOppoVideo.class.getSimpleName();
    // 所请求的视频广告是否被点击的标识
    private boolean clicked = false;
    // 视频是否播放完成
    private boolean completed = false;
    // 是否已关闭过广告的标识
    private boolean closed = false;

    // 请求广告最大时间，3秒
    private static final long VIDEO_FETCH_TIME = 3000;

    /**
     * Created only in initAdv and cleared in onDisposeModule; loadAdv and showAdv both call into
     * it.
     */
    private RewardVideoAd mRewardVideoAd;

    // 加载广告超时监听
    private ULAdvTimeOut timeOut;
    // 加载请求序号，用于区分超时任务
    private int loadRequestSerialNum;

    public ULAdvOppoVideo(String arg) {
        // The third super argument joins the class's simple name and arg with an underscore, so an
        // arg of "123" yields "ULAdvOppoVideo_123".
        super(arg, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvOppoVideo.class.getSimpleName(), "_", arg));
        this.setStatisticsAdvertiser("ULOppoAdv");
    }

    /**
     * 请求广告
     */
    @Override
    protected void loadAdv() {
        // 请求广告
        RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                .setFetchTimeout(VIDEO_FETCH_TIME)
                .build();
        // Needs initAdv to have run first, because both the ad object and the timeout helper are
        // created there.
        mRewardVideoAd.loadAd(params);
        // The serial is bumped after the request is sent, so the first load arms task "<advKey>_1"
        // and the second "<advKey>_2". The success and failure callbacks cancel the task named
        // with the current number.
        loadRequestSerialNum++;
        timeOut.createTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
    }


    /**
     * Returns the simple name of ULAdvOppo, not of this class.
     */
    @Override
    public String getMainClassName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    /**
     * 展示广告
     *
     * @param showData 广告展示数据
     */
    @Override
    public void showAdv(JsonObject showData) {
        // The guards run in order: not initialised, still loading (state 2), then preload failed
        // (state 3). Each reports the failure, skips with a reason and returns. A failed preload
        // passes the stored SDK error text through as the skip reason.
        if (!isInit) {
            ULLog.e(OPPO_TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            this.dispatchFailMsgToMc("eventShowOppoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            this.advSkip(showData, "adv not init");
            return;
        }
        if (preLoadState == 2) {// 广告正在加载中
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            this.dispatchFailMsgToMc("eventShowOppoAdvCallBack", "adv is loading");
            this.advSkip(showData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {// 预加载失败
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            this.dispatchFailMsgToMc("eventShowOppoAdvCallBack", onLoadFailMsg);
            this.advSkip(showData, this.onLoadFailMsg);
            return;
        }

        // The opened flag is set before the readiness check and reset in the else branch, so a
        // show that never starts does not leave it set.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", getArg()));
        this.setOpened(true);
        if (mRewardVideoAd.isReady()) {// 广告加载已就绪
            setShowData(showData);
            // The flags are reset on each show, so the first click, the reward state and the first
            // close are tracked afresh for this playback.
            clicked = false;
            completed = false;
            closed = false;
            mRewardVideoAd.showAd();
        } else {// 广告未加载就绪
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            this.setOpened(false);
            this.dispatchFailMsgToMc("eventShowOppoAdvCallBack", "广告未加载就绪");
            this.advSkip(showData, "adv not ready");
            // A show attempted before the SDK is ready also triggers a fresh preload, so a later
            // call can succeed.
            this.preLoadAdv();
        }
    }

    /**
     * 接收 初始化状态 告知
     *
     * @param initState 初始化是否成功
     */
    @Override
    public void receiveInitState(boolean initState) {
        // The result is stored first because initAdv checks it; a failed init leaves the ad
        // uncreated.
        this.initState = initState;
        if (initState) {
            this.initAdv();
        }
    }

    /**
     * sdk 版本号设置结束
     */
    @Override
    protected void receiveSetVersion() {
        // 初始化广告并进行加载
        this.initAdv();
    }

    /**
     * 初始化广告
     */
    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        // The three early returns make repeated calls harmless: no Activity, init not successful,
        // or already initialised. isInit is set before the ad object is built, so a second call
        // from receiveInitState or receiveSetVersion never creates another.
        if (null == activity) {
            return;
        }
        if (!this.initState) {
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", getArg()));
        mRewardVideoAd = new RewardVideoAd(activity, getArg(), new IRewardVideoAdListener() {
            // 视频播放期间，当达到激励条件时回调此接口
            @Override
            public void onReward(Object... objects) {
                // Reaching the reward condition sets the same flag as onVideoPlayComplete, so
                // either callback makes doClose report success.
                completed = true;
                // 获取广告的场景值
                ULLog.i(OPPO_TAG, "onReward: " + mRewardVideoAd.getRewardScene());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onReward", getArg()));
            }

            // 广告加载成功后，会在此通知
            @Override
            public void onAdSuccess() {
                ULLog.i(OPPO_TAG, "onAdSuccess: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdSuccess", getArg()));
                // State 1 marks the ad as loaded, which lets showAdv pass its state checks.
                setPreLoadState(1);

                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // 移除定时超时任务
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }

            // 请求广告失败的回调
            @Override
            public void onAdFailed(String errMsg) {
                ULLog.e(OPPO_TAG, "onAdFailed(String): " + errMsg);
            }

            // 请求广告失败的回调
            @Override
            public void onAdFailed(int errCode, String errMsg) {
                // Combines both values into one message, for example "errCode=5;errMsg=timeout".
                // That text becomes onLoadFailMsg and is later handed to showAdv's skip when the
                // state is 3.
                String failMsg = "errCode=" + errCode + ";errMsg=" + errMsg;
                ULLog.e(OPPO_TAG, "onAdFailed(int,String):" + failMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdFailed", getArg(), failMsg));
                onLoadFailMsg = failMsg;

                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());

                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), failMsg);
                reLoadAdv();
                // 移除定时超时任务
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }

            // 广告的点击回调
            @Override
            public void onAdClick(long clickTime) {
                ULLog.i(OPPO_TAG, "onAdClick: " + clickTime);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdClick", getArg()));
                // Only the first click in each show is reported to the manager; later clicks are
                // only logged and recorded.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            // 视频开始播放回调，统计播放开始
            @Override
            public void onVideoPlayStart() {
                ULLog.i(OPPO_TAG, "onVideoPlayStart: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onVideoPlayStart", getArg()));
                // Game sound is paused when playback starts and resumed either in doClose or on a
                // play error.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                statisticVideoPlayStart();
            }

            // 播放完成回调
            @Override
            public void onVideoPlayComplete() {
                ULLog.i(OPPO_TAG, "onVideoPlayComplete: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onVideoPlayComplete", getArg()));
                completed = true;
            }

            // 播放失败回调
            @Override
            public void onVideoPlayError(String errMsg) {
                ULLog.e(OPPO_TAG, "onVideoPlayError: " + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onVideoPlayError", getArg()));
                // A play error ends the show without calling doClose. Sound resumes, the show is
                // skipped with the error text, the state becomes 3 and a reload is requested.
                ULAdvManager.resumeSound();
                setOpened(false);
                dispatchFailMsgToMc("eventShowOppoAdvCallBack", errMsg);
                advSkip(getShowData(), errMsg);
                setPreLoadState(3);

                reLoadAdv();
            }

            // 视频被关闭后会在此通知，同时返回视频在被关闭时已经播放的时长
            @Override
            public void onVideoPlayClose(long playTime) {
                ULLog.i(OPPO_TAG, "onVideoPlayClose: " + playTime);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onVideoPlayClose", getArg()));
                // Both the video close and the landing-page close lead here; the closed flag keeps
                // doClose to one run per show.
                if (!closed) {
                    closed = true;
                    doClose();
                }
            }

            // 落地页打开回调
            @Override
            public void onLandingPageOpen() {
                ULLog.i(OPPO_TAG, "onLandingPageOpen: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onLandingPageOpen", getArg()));
            }

            // 落地页关闭回调
            @Override
            public void onLandingPageClose() {
                ULLog.i(OPPO_TAG, "onLandingPageClose: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onLandingPageClose", getArg()));
                // Closing the landing page also finishes the show if the video close has not
                // already done so.
                if (!closed) {
                    closed = true;
                    doClose();
                }
            }
        });
        // 创建 广告超时监听对象
        timeOut = new ULAdvTimeOut(ULTool.getMergeJsonConfigInt("i_sdk_adv_oppo_video_timeout", 0), this);
        // 请求广告
        this.preLoadAdv();
    }

    private void doClose() {
        // The outcome comes from completed. Without a reward or a full playback, the close is
        // reported as a play failure; otherwise it is reported as a success and recorded with a
        // completion statistic.
        if (!completed) {
            ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
        } else {
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            statisticVideoPlayComplete();
        }
        ULAdvManager.resumeSound();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        // The no-argument Handler binds to the calling thread's Looper, and the next preload is
        // posted 100 ms after the close has been reported.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, 100);
    }

    /**
     * Left empty, so the show ends only through the SDK's close callbacks.
     */
    @Override
    public void closeAdv(JsonValue showData) {

    }

    // 销毁广告
    @Override
    public void onDisposeModule() {
        // Releases the SDK ad and drops the reference; the null check makes a second dispose do
        // nothing.
        if (null != mRewardVideoAd) {
            mRewardVideoAd.destroyAd();
            mRewardVideoAd = null;
        }
    }

    /**
     * Empty, because setup happens in initAdv through the init-state and version callbacks.
     */
    @Override
    public void onInitModule() {

    }

    /**
     * Returns null, as do onJsonRpcCall and onResultChannelInfo below, so this slot answers none
     * of these calls.
     */
    @Override
    public String onJsonAPI(String inparam) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String inparam) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsInfo) {
        return null;
    }

    /**
     * Called by the timeout helper when a load runs too long. It starts another preload rather
     * than marking the load as failed.
     */
    @Override
    public void onAdTimeOut() {
        this.preLoadAdv();
    }
}
