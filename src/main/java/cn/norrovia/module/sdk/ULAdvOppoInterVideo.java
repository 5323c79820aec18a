/*
 * Wraps the heytap interstitial video ad in the shared ad object lifecycle. initAdv builds the ad
 * once, and only after a game activity exists and a true init state has arrived through
 * receiveInitState or receiveSetVersion; it then preloads. showAdv checks the init flag and
 * preLoadState before showing. The listener callbacks update preLoadState and the opened flag,
 * write record entries, and report show, click, close and failure to ULAdvManager. A close
 * triggers a new preload, and a failure triggers reLoadAdv.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class ULAdvOppoInterVideo extends ULAdvObjectBase {
    private InterstitialVideoAd mInterstitialVideoAd;
    private static final String OPPO_TAG = ULAdvOppoInterVideo.class.getSimpleName();
    /**
     * Reset by showAdv for each show, so onAdClick reports at most one click per showing.
     */
    private boolean clicked=false;
    public ULAdvOppoInterVideo(String advId) {
        // The ad key joins the class simple name, an underscore and the id; for example, advId
        // "123" gives "ULAdvOppoInterVideo_123".
        super(advId, ULAdvManager.typeExp.interVideo.name(),
            String.format("%s%s%s", ULAdvOppoInterVideo.class.getSimpleName(), "_", advId));
        setStatisticsAdvertiser("ULOppoAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    protected void loadAdv() {
        // mInterstitialVideoAd is null until initAdv creates it and again after onDisposeModule,
        // so loading only works between those two points.
        mInterstitialVideoAd.loadAd();
    }

    @Override
    public String getMainClassName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public void showAdv(JsonObject showData) {
        // Each early return below sends the failure to the game side and skips with a reason, so
        // the caller's flow keeps going instead of waiting for callbacks.
        if (!isInit) {
            ULLog.e(OPPO_TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(showData, "adv not init");
            return;
        }
        // The code treats state 2 as a load still in progress and state 3 as a failed load; any
        // other value falls through to a real show.
        if (preLoadState == 2) {
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "adv is loading");
            advSkip(showData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            // onLoadFailMsg holds the errCode/errMsg text that onAdFailed saved for the last
            // failure.
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", onLoadFailMsg);
            advSkip(showData, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance()
                .upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", getArg()));
        // Cleared before each show so that the first click of this showing is reported.
        clicked=false;
        // The stored showData is what every listener callback passes back to ULAdvManager for this
        // showing.
        setShowData(showData);
        setOpened(true);
        mInterstitialVideoAd.showAd();
    }

    @Override
    public void closeAdv(JsonValue showData) {
    }

    @Override
    public void receiveInitState(boolean initState) {
        // The flag is stored even when false, because initAdv checks it again on later calls from
        // receiveSetVersion.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
        // The null check and reset let dispose run more than once and stop later calls from
        // reaching a destroyed ad.
        if (mInterstitialVideoAd != null) {
            mInterstitialVideoAd.destroyAd();
            mInterstitialVideoAd = null;
        }
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public String onJsonRpcCall(String command) {
        return null;
    }

    @Override
    public String onJsonAPI(String method) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject ret) {
        return null;
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        // isInit is set before the ad is built, so repeated calls from receiveInitState and
        // receiveSetVersion create only one ad and one listener.
        if (isInit) {
            return;
        }
        isInit = true;
        ULAdvRecord.getInstance()
                .upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", getArg()));
        mInterstitialVideoAd = new InterstitialVideoAd(activity, getArg(), new IInterstitialVideoAdListener() {

            @Override
            public void onVideoPlayComplete() {
                ULLog.i(OPPO_TAG, "onVideoPlayComplete");
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onVideoPlayComplete", getArg()));
            }

            @Override
            public void onAdReady() {
                ULLog.i(OPPO_TAG, "onAdReady");
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onAdReady", getArg()));
                // State 1 is the ready state that lets showAdv go on to showAd.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdClose() {
                ULLog.i(OPPO_TAG, "onAdClose");
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onAdClose", getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                // A fresh preload starts right after close, so the next showAdv can find an ad
                // ready.
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onAdShow() {
                ULLog.i(OPPO_TAG, "onAdShow");
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onAdShow", getArg()));
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());

            }

            @Override
            public void onAdFailed(String msg) {
                // This single-string variant only logs; it changes no state and does not reload.
                ULLog.e(OPPO_TAG, "onAdFailed(string)");
            }

            @Override
            public void onAdFailed(int errorCode, String msg) {
                String failMsg = "errCode=" + errorCode + ";errMsg=" + msg;
                ULLog.e(OPPO_TAG, "onAdFailed(int,String):" + failMsg);
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onAdFailed", getArg(), failMsg));
                onLoadFailMsg = failMsg;
                // If the ad was ready (state 1), the failure is a show failure and the pending
                // show is skipped with its showData. Otherwise it is a load failure, which is
                // counted and reported against the ad key.
                if (getPreLoadState() == 1) {
                    setOpened(false);
                    dispatchFailMsgToMc("eventShowOppoAdvCallBack", msg);
                    advSkip(getShowData(), msg);
                } else {
                    ULAdvManager.addAdvFailCount(getAdvKey());
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), failMsg);
                }
                // Both paths end in state 3, so showAdv skips with onLoadFailMsg until reLoadAdv
                // brings a new onAdReady.
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onAdClick() {
                ULLog.i(OPPO_TAG, "onAdClick");
                ULAdvRecord.getInstance()
                        .upDateAdvRecord(ULAdvRecord.getInstance()
                                .getRecordFormat(OPPO_TAG, "initAdv", "onAdClick", getArg()));
                if(!clicked){
                    clicked=true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }
        });
        // Preloading right after creation moves preLoadState toward ready before the first
        // showAdv.
        preLoadAdv();
    }
}
