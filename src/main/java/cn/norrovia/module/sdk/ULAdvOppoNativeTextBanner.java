/*
 * Runs a text-banner advert from native ad data, using its own native manager with a cache time of
 * 0. initAdv sets things up once, and only when the game activity exists and initState is true;
 * until then showAdv refuses to run. On a successful load, showAdv hands the data and item to
 * listeners of "eventNativeAdRender" and reports show, success and close at once. The host later
 * calls clickNativeAdv or closeNativeAdv with the same advId to reach the bound response. tagMap
 * keeps the tag each advId was shown with, so a click sent without a tag still carries one.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.HashMap;

/**
 * 原生文本
 */
public class ULAdvOppoNativeTextBanner extends ULAdvOppoNativeBase {
    private static final String OPPO_TAG = "ULAdvOppoNativeTextBanner";
    private ULAdvNativeManager nativeManager;

    public ULAdvOppoNativeTextBanner(String arg) {
        // The advert key is the simple class name, an underscore and arg, and the advert type is
        // textBanner.
        super(arg, ULAdvManager.typeExp.textBanner.name(), String.format("%s%s%s", ULAdvOppoNativeTextBanner.class.getSimpleName(), "_", arg));
    }

    @Override
    protected void closeNativeAdv(JsonValue data) {
        // Show state is cleared first; an advId with no bound response still reports the close,
        // with an empty title.
        setNativeShowState(false);
        setOpened(false);
        String advId = ULTool.GetJsonVal(data.asObject(), "advId", "");
        ULAdvNativeResponseDataItem item = nativeManager.pollBindResponse(advId);
        JsonObject nativeData = new JsonObject();
        if (item != null) {
            INativeAdvanceData response = (INativeAdvanceData) item.getResponse();
            nativeData.set("title", getTitle(response));
            if (getAdvType().equals(ULAdvManager.typeExp.interVideo.name())) {
                nativeManager.unBindResponseAll(item);
                nativeManager.pollUsingItem(advId);
            }
        } else {
            nativeData.set("title", "");
        }
        // The render-close event goes out with the advert type, then the close lifecycle with the
        // stored show data.
        ULEventDispatcher.getInstance().dispatchEventWith("eventNativeAdRenderClose", getAdvType());
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), nativeData, getShowData());
    }

    @Override
    protected void clickNativeAdv(JsonValue data) {
        JsonObject jsonObject = data.asObject();
        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        String tag = ULTool.GetJsonVal(jsonObject, "tag", "");
        // When clickCallBack is true, the click is assumed to have already reached the SDK item,
        // so item.onClick is not called again.
        boolean isClickCallBack = ULTool.GetJsonValBoolean(jsonObject, "clickCallBack", false);
        // 未传tag时补上展示时记录的tag
        if ("".equals(tag) && ULTool.isInteger(advId)) {
            String oppoNativeTag = tagMap.get(advId);
            jsonObject.add("tag", oppoNativeTag != null ? oppoNativeTag : "");
        }
        ULAdvNativeResponseDataItem item = nativeManager.pollBindResponse(advId);
        if (item != null) {
            if (!isClickCallBack) {
                item.onClick();
            }
            INativeAdvanceData response = (INativeAdvanceData) item.getResponse();
            JsonObject nativeData = new JsonObject();
            nativeData.set("title", getTitle(response));
            ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", nativeData, jsonObject);
            // After a click the item is unbound and removed from use, so a second click with the
            // same advId finds no item and does nothing.
            nativeManager.unBindResponseAll(item);
            nativeManager.pollUsingItem(advId);
        }
    }

    /**
     * showAdv writes to it for every advId, including "", and a repeated advId overwrites the
     * earlier tag; nothing here removes entries.
     */
    private HashMap<String, String> tagMap = new HashMap<>();
    @Override
    protected void initAdv() {
        // These checks run on every call, so a call made too early returns and can succeed later;
        // isInit then stops a second manager being created.
        if (NorroViaManager.getGameActivity() == null || !initState)
            return;
        if (isInit)
            return;
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "initAdv", getAdvType(), getArg()));
        setPreLoadState(1);
        setAllowRequestAdConsecutively(true);
        nativeManager = new ULAdvNativeManager();
        nativeManager.setCacheTime(0);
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
    public void showAdv(final JsonObject jsonObject) {
        // When not ready, the failure goes to the module channel and as a skip, and no request is
        // made.
        if (!isInit) {
            ULLog.e(OPPO_TAG, "初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", "初始化还未完成,无法展示广告");
            advSkip(jsonObject, "初始化还未完成,无法展示广告");
            return;
        }
        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        String tag = ULTool.GetJsonVal(jsonObject, "tag", "");
        // The tag is recorded before the request so that clickNativeAdv can recover it by advId.
        tagMap.put(advId, tag);
        setShowData(jsonObject);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", getAdvType(), getArg()));
        final Activity gameActivity = NorroViaManager.getGameActivity();
        nativeManager.getAdvItem(gameActivity, getArg(), jsonObject, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(final JsonObject jsonObject, String param, final ULAdvNativeResponseDataItem item) {
                ULLog.i(OPPO_TAG, "onLoadSuccess:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", "onLoadSuccess", getAdvType(), param));
                setOpened(true);
                setNativeShowState(true);
                final INativeAdvanceData response = (INativeAdvanceData) item.getResponse();
                final JsonObject nativeData = new JsonObject();
                nativeData.set("title", getTitle(response));
                nativeData.set("desc", getDesc(response));
                nativeData.set("url", getUrl(response));
                nativeData.set("targetTitle", getTargetTitle(response));
                nativeData.set("adSource", "");
                setNativeData(nativeData);

                // Its boolean result decides below whether the open result still has to be sent
                // directly.
                boolean isEventRegistered = ULEventDispatcher.getInstance().dispatchEventWith("eventNativeAdRender", new Object[]{gameActivity, ULTool.GetJsonVal(jsonObject, "advId", ""), getAdvType(), nativeData, item});

                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", jsonObject);
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", nativeData, getShowData());

                // Opened goes back to false in the same callback, while native show state stays
                // true until closeNativeAdv.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), nativeData, jsonObject);

                if (ULTool.GetJsonValBoolean(jsonObject, "isModuleCheck", false)) {
                    dispatchFailMsgToMc("eventShowOppoAdvCallBack", nativeData.toString());
                } else if (!isEventRegistered) {
                    ULAdvManager.responseOpenNativeAdvResult(jsonObject, getAdvType(), 1, "加载原生广告数据成功", nativeData);
                }
            }

            @Override
            public void onLoadFailed(final JsonObject jsonObject, String param, String errMsg) {
                ULLog.e(OPPO_TAG, "onLoadFailed: param = " + param + "; errMsg = " + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(OPPO_TAG, "showAdv", "onLoadFailed", getAdvType(), param, errMsg));
                // A failed load is reported only as a lifecycle failure, with no skip or module
                // message.
                ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), errMsg, jsonObject);
            }
        });
    }
}
