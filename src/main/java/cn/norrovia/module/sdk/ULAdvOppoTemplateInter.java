/*
 * Shows an OPPO native template ad as an overlay on the game activity and reports its load, show,
 * click and close events to ULAdvManager. initAdv runs once, after initState is true and a game
 * activity exists. It reads the placement config into gravity and margins, creates the loader
 * whose listener updates preLoadState, adds a full-screen FrameLayout container, and calls
 * preLoadAdv. showAdv checks preLoadState, places the loaded view in the container and renders it.
 * Every close path clears the container on the main thread, destroys the loaded view and preloads
 * again.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.List;

/**
 * OPPO原生模板插屏广告
 */
public class ULAdvOppoTemplateInter extends ULAdvObjectBase {
    private static final String OPPO_TAG = ULAdvOppoTemplateInter.class.getSimpleName();
    /**
     * Full-screen overlay added to the activity content once in initAdv; ad views are placed
     * inside it. It is null before initAdv and after dispose.
     */
    private FrameLayout mAdContainer;
    private NativeTempletAd mNativeTemplateAd;
    /**
     * First view from the last successful load. closeTemplate and dispose clear it, so each show
     * needs a fresh load.
     */
    private INativeTempletAdView mTemplateAdView;
    /**
     * Reset on every show, so only the first click of each showing reaches
     * onAdvObjectLifeCycleClick.
     */
    private boolean clicked;
    /**
     * Gravity of the ad view inside the container. The CENTER value also makes onAdShow dim the
     * screen and block touches.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Left, top, right and bottom margins in pixels, derived from screen-size fractions in
     * initPosition.
     */
    private int[] margin = new int[]{0, 0, 0, 0};

    public ULAdvOppoTemplateInter(String advPid) {
        // The third argument is the class name, an underscore and the pid; for pid "123" it is
        // "ULAdvOppoTemplateInter_123".
        super(advPid, ULAdvManager.typeExp.template.name(), String.format("%s%s%s", ULAdvOppoTemplateInter.class.getSimpleName(), "_", advPid));
        clicked = false;
        setStatisticsAdvertiser("ULOppoAdv");
    }

    @Override
    protected void initAdv() {
        // These early returns leave isInit false, so a later receiveSetVersion or receiveInitState
        // call can retry.
        Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity == null) {
            return;
        }
        if (!this.initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before any work so repeated calls cannot create a second loader or add a second
        // container.
        isInit = true;
        // Runs before any show, because show reads gravity and margin.
        initPosition(gameActivity);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", getArg()));
        mNativeTemplateAd = new NativeTempletAd(gameActivity, getArg(), null, new INativeTempletAdListener() {

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                String oppoError = getErrorMsg(nativeAdError);
                ULLog.e(OPPO_TAG, "onAdFailed:" + oppoError);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdFailed", oppoError, getArg()));
                onLoadFailMsg = oppoError;
                // State 3 makes showAdv skip and report onLoadFailMsg until another load succeeds.
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), oppoError);
                reLoadAdv();
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                ULLog.i(OPPO_TAG, "onAdSuccess");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdSuccess", getArg()));
                if (list != null && !list.isEmpty()) {
                    // Only the first view is kept; any further views in the list are ignored.
                    mTemplateAdView = list.get(0);
                    setPreLoadState(1);
                    ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                } else {
                    // An empty or null list takes the same failure path as onAdFailed.
                    onLoadFailMsg = "ad list is null";
                    setPreLoadState(3);
                    ULAdvManager.addAdvFailCount(getAdvKey());
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), "ad list is null");
                    reLoadAdv();
                }
            }

            @Override
            public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
                ULLog.i(OPPO_TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdClick", getArg()));
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击成功", null, getShowData());
                }
            }

            @Override
            public void onAdShow(INativeTempletAdView iNativeTempletAdView) {
                ULLog.i(OPPO_TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdShow", getArg()));
                // Only centred placement gets the 0x66000000 translucent black backdrop and a
                // clickable container, which stops touches reaching the game underneath.
                if (gravity == Gravity.CENTER) {
                    mAdContainer.setClickable(true);
                    mAdContainer.setBackgroundColor(0x66000000);
                }
                // Keeps the overlay above views added to the content after initAdv.
                mAdContainer.bringToFront();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
                ULLog.i(OPPO_TAG, "onAdClose");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onAdClose", getArg()));
                // Clears the centred-placement backdrop right away; closeTemplate removes the
                // views later on the main thread.
                mAdContainer.setClickable(false);
                mAdContainer.setBackgroundColor(Color.TRANSPARENT);
                closeTemplate();
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                preLoadAdv();
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
                ULLog.i(OPPO_TAG, "onRenderSuccess");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onRenderSuccess", getArg()));
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                ULLog.e(OPPO_TAG, "onRenderFailed" + nativeAdError);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", "onRenderFailed", getArg()));
                // A render failure is treated as a skipped show: opened is cleared, the failure is
                // dispatched and the next load starts.
                setOpened(false);
                dispatchFailMsgToMc("eventShowOppoAdvCallBack", "onRenderFailed");
                advSkip(getShowData(), "onRenderFailed");
                preLoadAdv();
            }
        });

        mAdContainer = new FrameLayout(gameActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gameActivity.addContentView(mAdContainer, params);
        preLoadAdv();
    }

    //    "o_sdk_adv_oppo_template_ad_position":{
    //    */'*':{'position':['center','center'],'offset':[0,0,0,0]}
    //    }
    private void initPosition(Activity activity) {
        // Uses the config shape shown above. It looks for an entry under getArg() first, then
        // falls back to "*".
        JsonObject positionConfig = ULTool.getMergeJsonConfigObject("o_sdk_adv_oppo_template_ad_position", null);
        JsonObject advConfig = ULTool.GetJsonValObject(positionConfig, getArg(), null);
        if (advConfig == null) {
            advConfig = ULTool.GetJsonValObject(positionConfig, "*", null);
        }
        if (advConfig == null) {
            ULLog.w(OPPO_TAG, "initPosition:oppo原生模板位置配置读取失败：" + positionConfig);
            return;
        }
        JsonArray position = ULTool.GetJsonValArray(advConfig, "position", null);
        // With no position entries, offsets are not applied either, and gravity stays CENTER.
        if (position == null || position.size() == 0) {
            return;
        }
        JsonArray offset = ULTool.GetJsonValArray(advConfig, "offset", null);
        // Offsets apply only when there are exactly four entries, each a fraction of screen size.
        // For example, left 0.1 on a 1080-pixel-wide screen gives margin[0] = 108.
        if (offset != null && offset.size() == 4) {
            double left = ULTool.asDouble(offset.get(0), 0);
            double top = ULTool.asDouble(offset.get(1), 0);
            double right = ULTool.asDouble(offset.get(2), 0);
            double bottom = ULTool.asDouble(offset.get(3), 0);
            margin[0] = (int) (left * ULTool.getScreenWidth(activity));
            margin[1] = (int) (top * ULTool.getScreenHeight(activity));
            margin[2] = (int) (right * ULTool.getScreenWidth(activity));
            margin[3] = (int) (bottom * ULTool.getScreenHeight(activity));
        }
        if (position.size() == 1) {
            gravity = transformGravity(ULTool.asString(position.get(0), "center"));
        }
        if (position.size() == 2) {
            // The two entries are ORed. ["center","top"] gives 0x11 | 0x30 = 0x31, which is TOP
            // with horizontal centring, because TOP already contains the CENTER_VERTICAL bit.
            gravity = transformGravity(ULTool.asString(position.get(0), "center"))
                    | transformGravity(ULTool.asString(position.get(1), "center"));
            // left+right or top+bottom fall back to center
            if (gravity == Gravity.FILL_HORIZONTAL || gravity == Gravity.FILL_VERTICAL) {
                gravity = Gravity.CENTER;
            }
        }
    }

    private int transformGravity(String position) {
        // Any unknown string, including one with different letter case, maps to CENTER.
        switch (position) {
            case "center":
                return Gravity.CENTER;
            case "top":
                return Gravity.TOP;
            case "bottom":
                return Gravity.BOTTOM;
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            default:
                return Gravity.CENTER;
        }
    }

    @Override
    public String getMainClassName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void receiveSetVersion() {
        // Safe to call repeatedly: initAdv returns early until initState is set, and again once
        // isInit is true.
        initAdv();
    }

    @Override
    public void receiveInitState(boolean initState) {
        // Stored before initAdv because initAdv checks it. A false value stops later init attempts
        // but does not undo an earlier init.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void loadAdv() {
        // closeAdv reaches this without init or after dispose, when there is no ad object to load.
        if (mNativeTemplateAd != null) {
            mNativeTemplateAd.loadAd();
        }
    }

    @Override
    public String onJsonAPI(String userData) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String userData) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject baseInfo) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Teardown runs on the main thread because it touches views; without initAdv there is no
        // container.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loaded view is destroyed before the loader. The container is emptied but
                // stays attached to the activity.
                if (mTemplateAdView != null) {
                    mTemplateAdView.destroy();
                    mTemplateAdView = null;
                }
                if (mNativeTemplateAd != null) {
                    mNativeTemplateAd.destroyAd();
                    mNativeTemplateAd = null;
                }
                if (mAdContainer != null) {
                    mAdContainer.removeAllViews();
                    mAdContainer = null;
                }
            }
        });

    }

    @Override
    public void showAdv(JsonObject data) {
        // Checks run in this order: not initialised, still loading (2), load failed (3). Any other
        // state goes on to try the show.
        if (!isInit) {
            ULLog.e(OPPO_TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(data, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "adv is loading");
            advSkip(data, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", getArg()));
        // Opened state and show data are set before rendering so the listener callbacks can report
        // them. Both steps are undone if no view is available.
        setOpened(true);
        setShowData(data);
        // mTemplateAdView is null after any close until the next load succeeds, which sends the
        // show down the skip path.
        View adView = mTemplateAdView == null ? null : mTemplateAdView.getAdView();
        if (adView != null) {
            clicked = false;
            show(mTemplateAdView, adView);
        } else {
            ULLog.e(OPPO_TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "广告未加载就绪");
            advSkip(data, "adv not ready");
            preLoadAdv();
        }
    }

    private void show(INativeTempletAdView templateAdView, View adView) {
        // Clears a view left over from an earlier show so only one ad sits in the container.
        if (mAdContainer.getChildCount() > 0) {
            mAdContainer.removeAllViews();
        }
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = gravity;
        p.setMargins(margin[0], margin[1], margin[2], margin[3]);
        mAdContainer.addView(adView, p);
        // Rendering starts only after the view is attached. The result arrives through
        // onRenderSuccess or onRenderFailed.
        templateAdView.render();
    }

    private void closeTemplate() {
        // Posted to the main looper so the view changes run on the UI thread. As a result, the
        // container may still hold the ad briefly after the caller returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Without init there is no container; a close from code also clears the backdrop.
                if (mAdContainer != null) {
                    mAdContainer.removeAllViews();
                    mAdContainer.setClickable(false);
                    mAdContainer.setBackgroundColor(Color.TRANSPARENT);
                }
                if (mTemplateAdView != null) {
                    mTemplateAdView.destroy();
                    mTemplateAdView = null;
                }
            }
        });
    }

    @Override
    public void closeAdv(JsonValue data) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "closeAdv", getArg()));
        // Close is reported and answered right away, whether or not an ad was open.
        closeTemplate();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(data, 1, "关闭广告");
        preLoadAdv();
    }

    private static String getErrorMsg(NativeAdError nativeAdError) {
        // A null error gives the fixed fallback text, so the logs and onLoadFailMsg never hold
        // null.
        return nativeAdError != null ? nativeAdError.toString() : "未知错误";
    }
}
