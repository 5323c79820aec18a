/*
 * Drives one native ad placement on top of a shared native manager. initAdv runs once the game
 * activity exists and a true init state has arrived, then takes the manager from ULAdvOppo and
 * registers a provider that builds ULAdvOppoNativeItem loaders for this placement's arg. showAdv
 * records the caller's tag per advId and asks the manager for an item. On success it builds a
 * title/desc/url/targetTitle event object, attaches a MediaView for some interVideo ads,
 * dispatches eventNativeAdRender and sends lifecycle reports. clickNativeAdv and closeNativeAdv
 * later look up the response bound to an advId, report, and for clicks unbind it.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvNativeViewMaker;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;

import java.util.HashMap;
import java.util.List;

public class ULAdvOppoNativeBase extends ULAdvNativeObjectBase {
    /**
     * Fallback texts: the first is the fixed button text chosen by the config switch in
     * getTargetTitle, and the other two replace a null or empty title or description from the SDK.
     */
    private static final String DEFAULT_TARGET_TITLE = "查看广告";
    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";
    /**
     * Assigned only in initAdv after all its guards pass, so it is null before that;
     * onDisposeModule checks for null before using it.
     */
    private ULAdvNativeManager nativeManager;
    /**
     * OppoNative广告参数对应打点js数据的tag
     */
    private HashMap<String, String> tagMap = new HashMap<>();

    public ULAdvOppoNativeBase(String arg,
                               String advType,
                               String advKey) {
        super(arg, advType, advKey);
        // The same advertiser string is passed to the native manager's load reports in
        // ULAdvOppoNativeItem.
        setStatisticsAdvertiser("ULOppoNativeAdv");
    }

    @Override
    protected void closeNativeAdv(JsonValue jsonValue) {
        // Both flags are cleared first, so they change even when no response is bound to the
        // advId.
        setNativeShowState(false);
        setOpened(false);

        JsonObject jData = jsonValue.asObject();
        String advId = ULTool.GetJsonVal(jData, "advId", "");
        JsonObject jsonEventObj = new JsonObject();
        // When nothing is bound to advId the close event is still reported, with an empty title.
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        if (responseDataItem == null) {
            jsonEventObj.set("title", "");
        } else {
            jsonEventObj.set("title", getTitle((INativeAdvanceData) responseDataItem.getResponse()));
            // 插屏视频
            if (getAdvType().equals(ULAdvManager.typeExp.interVideo.name())) {
                nativeManager.unBindResponseAll(responseDataItem);
                nativeManager.pollUsingItem(advId);
            }
        }

        // isStopDispatch true suppresses only the render-close event; the close lifecycle report
        // below is still sent.
        if (!ULTool.GetJsonValBoolean(jData, "isStopDispatch", false))
            ULEventDispatcher.getInstance().dispatchEventWith("eventNativeAdRenderClose", getAdvType());

        // 打点
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), jsonEventObj, getShowData());
    }

    @Override
    protected void clickNativeAdv(JsonValue jData) {
        JsonObject jsonTagObj = jData.asObject();
        String advId = ULTool.GetJsonVal(jsonTagObj, "advId", "");
        String tag = ULTool.GetJsonVal(jsonTagObj, "tag", "");
        boolean clickCallBack = ULTool.GetJsonValBoolean(jsonTagObj, "clickCallBack", false);
        // 从map中获取tag参数
        if ("".equals(tag) && ULTool.isInteger(advId)) {
            String oppoNativeTag = tagMap.get(advId);
            jsonTagObj.set("tag", oppoNativeTag != null ? oppoNativeTag : "");
        }
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        if (responseDataItem != null) {
            // When clickCallBack is false the response's onClick is invoked here; when true it is
            // skipped, and only reporting and unbinding follow.
            if (!clickCallBack) {//如果是sdk主动回调
                // 主动回调
                responseDataItem.onClick();
            }
            JsonObject jsonEventObj = new JsonObject();
            String title = getTitle((INativeAdvanceData) responseDataItem.getResponse());
            jsonEventObj.set("title", title);
            ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", jsonEventObj, jsonTagObj);

            // After reporting, the response is unbound and the using item for advId is polled, for
            // every ad type.
            nativeManager.unBindResponseAll(responseDataItem);
            nativeManager.pollUsingItem(advId);
        }
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        if (nativeManager != null) {
            // Disposes the object item that the manager holds for this placement's arg, if one
            // exists.
            ULAdvINativeObjectItem itemNativeAdv = nativeManager.getObjectItemByParam(getArg());
            if (itemNativeAdv != null) {
                itemNativeAdv.onDispose();
            }
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public String getMainClassName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject jData) {
        // Before init finishes, the failure is logged, sent to eventShowOppoAdvCallBack and
        // skipped; tagMap and the show data stay untouched.
        if (!isInit) {
            String failInfo = "初始化还未完成,无法展示广告";
            ULLog.e(getLogTag(), failInfo);
            dispatchFailMsgToMc("eventShowOppoAdvCallBack", failInfo);
            advSkip(jData, failInfo);
            return;
        }
        String advId = ULTool.GetJsonVal(jData, "advId", "");
        String tag = ULTool.GetJsonVal(jData, "tag", "");
        // The tag is stored before loading, so a later click without a tag can recover it.
        tagMap.put(advId, tag);
        setShowData(jData);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                .getRecordFormat(getLogTag(), "showAdv", getAdvType(), getArg()));
        final Activity mainActivity = NorroViaManager.getGameActivity();
        // Loading is asynchronous; exactly one of the two callbacks below reports the outcome for
        // this jData.
        nativeManager.getAdvItem(mainActivity, getArg(), jData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject jData, String param, ULAdvNativeResponseDataItem responseDataItem) {
                ULLog.i(getLogTag(), "onLoadSuccess:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(getLogTag(), "showAdv",
                                "onLoadSuccess", getAdvType(), param));
                // Opened is set true only for the show reports and is set back to false right
                // after them, while the native show state stays true until closeNativeAdv.
                setOpened(true);
                setNativeShowState(true);

                // The response object is the INativeAdvanceData that ULAdvOppoNativeItem stored in
                // its response item.
                final INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) responseDataItem.getResponse();
                JsonObject jsonEventObj = new JsonObject();
                jsonEventObj.set("title", getTitle(nativeAdvanceData));//标题
                jsonEventObj.set("desc", getDesc(nativeAdvanceData));//描述
                jsonEventObj.set("url", getUrl(nativeAdvanceData));//图片url
                jsonEventObj.set("targetTitle", getTargetTitle(nativeAdvanceData));//链接标题
                jsonEventObj.set("adSource", "");//广告来源
                setNativeData(jsonEventObj);
                // oppo插屏视频,接入MediaView
                if (ULAdvManager.typeExp.interVideo.name().equals(getAdvType())
                        && nativeAdvanceData.getCreativeType() == 13) {
                    MediaView mediaView = (MediaView) ULAdvNativeViewMaker.getViewGroup(mainActivity, MediaView.class);
                    FrameLayout.LayoutParams lp = ULAdvNativeViewMaker.getFrameLayoutLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    responseDataItem.getContainerView().addView(mediaView, lp);
                    nativeAdvanceData.bindMediaView(mainActivity, mediaView, new INativeAdvanceMediaListener() {
                        @Override
                        public void onVideoPlayStart() {
                            ULLog.i(getLogTag(), "onVideoPlayStart");
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            ULLog.i(getLogTag(), "onVideoPlayComplete");
                        }

                        @Override
                        public void onVideoPlayError(int i, String s) {
                            ULLog.e(getLogTag(), "onVideoPlayError:code=" + i + ";msg=" + s);
                        }
                    });
                }
                // 分发原生广告渲染事件
                boolean isEventRegistered = ULEventDispatcher.getInstance().dispatchEventWith(
                        "eventNativeAdRender", new Object[]{
                                mainActivity, ULTool.GetJsonVal(jData, "advId", ""),
                                getAdvType(), jsonEventObj, responseDataItem});

                // 打点
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", jData);
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", jsonEventObj, getShowData());
                // 展示后立即标记为关闭
                setOpened(false);
                // Close is reported immediately after success, using jData rather than the stored
                // show data.
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), jsonEventObj, jData);

                // With isModuleCheck the event object goes back as a string on
                // eventShowOppoAdvCallBack. Otherwise responseOpenNativeAdvResult with code 1 is
                // sent only when no listener handled eventNativeAdRender, so the result is not
                // delivered twice.
                if (ULTool.GetJsonValBoolean(jData, "isModuleCheck", false)) {
                    dispatchFailMsgToMc("eventShowOppoAdvCallBack", jsonEventObj.toString());
                } else if (!isEventRegistered) {
                    ULAdvManager.responseOpenNativeAdvResult(jData, getAdvType(), 1, "加载原生广告数据成功", jsonEventObj);
                }
            }

            @Override
            public void onLoadFailed(JsonObject jData, String param, String errMsg) {
                ULLog.e(getLogTag(), "onLoadFailed: param = " + param + "; errMsg = " + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(getLogTag(), "showAdv",
                                "onLoadFailed", getAdvType(), param, errMsg));
                // A load failure is reported as a skip; the opened and show flags are left as they
                // were.
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg, jData);
            }
        });
    }

    @Override
    public String onJsonAPI(String jsonRpc) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpc) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jContent) {
        return null;
    }

    @Override
    public void receiveInitState(boolean initState) {
        // The state is stored even when false, because initAdv checks the field rather than the
        // argument.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void receiveSetVersion() {
        // A version change retries init; the guards in initAdv make repeated calls harmless once
        // isInit is set.
        initAdv();
    }

    @Override
    protected void initAdv() {
        // All three conditions must hold. isInit is set before any work, so a second call returns
        // at the third guard.
        if (NorroViaManager.getGameActivity() == null) return;
        if (!initState) return;
        if (isInit) return;

        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                .getRecordFormat(getLogTag(), "initAdv", getAdvType(), getArg()));

        setPreLoadState(1);
        // 获取nativeManager，初始化原生广告,并绑定原生广告请求对象
        nativeManager = ULAdvOppo.getNativeManager();
        // The provider is registered only if the shared manager has none for this arg, so an
        // existing provider for the same arg is not replaced.
        if (nativeManager.getProviderByParam(getArg()) == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String arg, ULAdvINativeItemCallBack iNativeItemCallBack) {
                    return new ULAdvOppoNativeItem(activity, arg, iNativeItemCallBack);
                }
            });
        }
    }

    @Override
    protected void loadAdv() {
    }

    /**
     * The first image URL is preferred, then the first icon URL, then "". Example: with an empty
     * image list and an icon URL "u", the result is "u".
     */
    protected String getUrl(INativeAdvanceData nativeAdvanceData) {
        if (nativeAdvanceData == null) return "";
        // 优先从图片列表取图片url
        String url = null;
        List<INativeAdFile> imgFiles = nativeAdvanceData.getImgFiles();
        if (imgFiles != null && imgFiles.size() > 0) {
            url = imgFiles.get(0).getUrl();
        }
        if (url == null || "".equals(url)) {
            List<INativeAdFile> iconFiles = nativeAdvanceData.getIconFiles();
            if (iconFiles != null && iconFiles.size() > 0) {
                url = iconFiles.get(0).getUrl();
            }
        }
        return url != null ? url : "";
    }

    protected String getTargetTitle(INativeAdvanceData nativeAdvanceData) {
        String targetTitle;
        // A config value of "1", or a missing key (default "1"), selects the fixed text. Any other
        // value uses the SDK button text; if that is empty, creative type 2 gets one fallback and
        // every other type the other.
        if ("1".equals(ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_oppo_default_target_title", "1")))
            targetTitle = DEFAULT_TARGET_TITLE;
        else {
            targetTitle = nativeAdvanceData.getClickBnText();
            if (targetTitle == null || "".equals(targetTitle)) {
                targetTitle = nativeAdvanceData.getCreativeType() == 2 ? "查看详情" : "立即下载";
            }
        }
        return targetTitle;
    }

    protected String getTitle(INativeAdvanceData nativeAdvanceData) {
        String title = nativeAdvanceData.getTitle();
        // Null and empty titles both fall back to the default.
        if (title == null || "".equals(title)) title = DEFAULT_TITLE;
        return title;
    }

    protected String getDesc(INativeAdvanceData nativeAdvanceData) {
        String desc = nativeAdvanceData.getDesc();
        // Null and empty descriptions both fall back to the default.
        if (desc == null || "".equals(desc)) desc = DEFAULT_DESC;
        return desc;
    }
}
