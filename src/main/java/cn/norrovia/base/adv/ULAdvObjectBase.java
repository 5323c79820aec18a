/*
 * Base class for one ad object, created by NorroViaManager from config with one string argument
 * and registered in ULAdvManager. It holds the object's type, key, open state and preload state.
 * It loads ads through preLoadAdv, which calls the subclass's loadAdv, and it retries with a delay
 * that grows with the key's failure count in ULAdvManager. Ad results reach the game through the
 * static ULAdvManager lifecycle methods, and playback statistics go through ULAdvRecord.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 广告对象基类
 */
public abstract class ULAdvObjectBase {
    /**
     * The string value from the config entry that created this object.
     */
    private final String arg;
    private final String advType;
    private final String advKey;
    // 广告 sdk 是否已创建广告对象
    protected boolean isInit = false;
    // 广告 sdk 初始化结果
    protected boolean initState = false;
    // 预加载状态：1 就绪，2 加载中，3 失败
    protected int preLoadState = 0;
    protected String onLoadFailMsg = "";
    private JsonObject showData;
    /**
     * Read by ULAdvManager.showAdv: an open object is skipped unless consecutive requests are
     * allowed.
     */
    private boolean opened = false;
    private boolean allowRequestAdConsecutively = false;
    private String statisticsAdvertiser = "";
    /**
     * When null, statistics report advType in its place.
     */
    private String statisticsType;

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
    }

    public String getArg() {
        return arg;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    public JsonObject getShowData() {
        return showData;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    boolean isOpened() {
        return opened;
    }

    public void setPreLoadState(int preLoadState) {
        this.preLoadState = preLoadState;
    }

    public int getPreLoadState() {
        return preLoadState;
    }

    public void setAllowRequestAdConsecutively(boolean allow) {
        allowRequestAdConsecutively = allow;
    }

    boolean isAllowRequestAdConsecutively() {
        return allowRequestAdConsecutively;
    }

    /**
     * 预加载广告
     */
    protected void preLoadAdv() {
        // The state is set to loading before the request is recorded and the load starts, so a
        // result that arrives during loadAdv is not overwritten.
        setPreLoadState(2);
        ULAdvManager.onAdvObjectLifeCycleRequest(advKey);
        loadAdv();
    }

    /**
     * 加载失败后重新加载：延迟 5 秒 × 失败次数
     */
    protected void reLoadAdv() {
        // Runs on the main thread. For example, after 2 recorded failures the delay is 10000 ms;
        // with no recorded failures the reload is posted with no delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, 5000L * ULAdvManager.getAdvFailCount(advKey));
    }

    protected void advSkip(JsonObject data, String msg) {
        // Reports a skip for this key; a splash-type object that is skipped also lets the splash
        // screen move on.
        ULAdvManager.onAdvObjectLifeCycleSkip(advKey, msg, data);
    }

    /**
     * 失败信息告知模块检查
     */
    protected void dispatchFailMsgToMc(String event, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(event, msg);
    }

    public void setStatisticsAdvertiser(String advertiser) {
        statisticsAdvertiser = advertiser;
    }

    public void setStatisticsType(String type) {
        statisticsType = type;
    }

    protected void statisticVideoPlayStart() {
        statistic("videoPlayStart");
    }

    protected void statisticVideoPlayComplete() {
        statistic("videoPlayComplete");
    }

    private void statistic(String event) {
        // Each record is "statistic", the event, the advertiser ("" if unset), the type and the
        // key.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat("statistic", event,
                statisticsAdvertiser, statisticsType != null ? statisticsType : advType, advKey));
    }

    public abstract String getMainClassName();

    public abstract void receiveInitState(boolean initState);

    public abstract void showAdv(JsonObject showData);

    public abstract void closeAdv(JsonValue showData);

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String parms);

    public abstract String onJsonRpcCall(String parms);

    public abstract JsonObject onResultChannelInfo(JsonObject channelInfo);

    protected abstract void initAdv();

    protected abstract void loadAdv();

    protected abstract void receiveSetVersion();

    protected abstract void receiveMainActivityCreate();
}
