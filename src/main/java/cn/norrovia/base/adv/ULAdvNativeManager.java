/*
 * Serves native ad data for the game's requests on each ad slot, called a param here. Providers
 * are registered per param and create one request object per param on first use; that object is
 * then reused. A result arrives through itemCallBack, which finds the waiting callback by the
 * exact gameJson instance, binds the data to the request's advId with a timestamp, and marks it as
 * in use. Later requests for the same advId reuse the bound data while it is younger than
 * cacheTime. unBindResponseAll and pollUsingItem release it.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 原生广告管理：每个广告位一个请求对象，广告数据按游戏的 advId 绑定并缓存
 */
public class ULAdvNativeManager {
    /**
     * Default lifetime of bound data in milliseconds (60000); setCacheTime changes it for later
     * checks.
     */
    private long cacheTime = 60 * 1000;
    private final Map<String, ULAdvINativeItemProvider> providers = new HashMap<>();
    private final Map<String, ULAdvINativeObjectItem> items = new HashMap<>();
    // 等待结果的请求：游戏的请求 json -> 回调
    private final Map<JsonObject, ULAdvINativeCallBack> requests = new IdentityHashMap<>();
    // advId -> 绑定的广告数据
    private final Map<String, ULAdvNativeResponseDataItem> bindResponses = new HashMap<>();
    /**
     * Holds the bind time of each advId in bindResponses; the two maps are updated and cleared
     * together.
     */
    private final Map<String, Long> bindTimes = new HashMap<>();
    // advId -> 正在使用的广告数据
    private final Map<String, ULAdvNativeResponseDataItem> usingItems = new HashMap<>();

    public interface ULAdvINativeCallBack {
        void onLoadSuccess(JsonObject gameJson, String param, ULAdvNativeResponseDataItem response);

        void onLoadFailed(JsonObject gameJson, String param, String errMsg);
    }

    private final ULAdvINativeItemCallBack itemCallBack = new ULAdvINativeItemCallBack() {
        @Override
        public void onGetItemSuccessed(JsonObject gameJson, ULAdvNativeResponseDataItem response, String param) {
            // Binding happens even when no caller is waiting for this request, so its data is
            // still cached for the advId.
            ULAdvINativeCallBack callBack = requests.remove(gameJson);
            // A request without advId binds under "", so such requests share a single cache slot.
            String advId = ULTool.GetJsonVal(gameJson, "advId", "");
            bindResponses.put(advId, response);
            bindTimes.put(advId, System.currentTimeMillis());
            usingItems.put(advId, response);
            if (callBack != null) {
                callBack.onLoadSuccess(gameJson, param, response);
            }
        }

        @Override
        public void onGetItemFailed(JsonObject gameJson, String param, String errMsg) {
            // A failure leaves earlier bindings for the advId in place.
            ULAdvINativeCallBack callBack = requests.remove(gameJson);
            if (callBack != null) {
                callBack.onLoadFailed(gameJson, param, errMsg);
            }
        }
    };

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public ULAdvINativeItemProvider getProviderByParam(String param) {
        return providers.get(param);
    }

    public void bindNativeObjectItem(String param, ULAdvINativeItemProvider provider) {
        providers.put(param, provider);
    }

    public ULAdvINativeObjectItem getObjectItemByParam(String param) {
        return items.get(param);
    }

    /**
     * 取广告数据：advId 绑定的数据未过缓存时间时直接返回，否则请求新的广告
     */
    public void getAdvItem(Activity activity, String param, JsonObject gameJson, ULAdvINativeCallBack callBack) {
        String advId = ULTool.GetJsonVal(gameJson, "advId", "");
        ULAdvNativeResponseDataItem response = bindResponses.get(advId);
        // The data is reused when it was bound less than cacheTime ago. For example, data bound at
        // 0 ms is returned at 59999 ms, but at 60000 ms a new load starts.
        if (response != null && System.currentTimeMillis() - bindTimes.get(advId) < cacheTime) {
            usingItems.put(advId, response);
            callBack.onLoadSuccess(gameJson, param, response);
            return;
        }
        ULAdvINativeObjectItem item = items.get(param);
        if (item == null) {
            // A provider must be registered for this param before the first request; the item it
            // returns is cached and reused for every later request on the param.
            item = providers.get(param).getItem(activity, param, itemCallBack);
            items.put(param, item);
        }
        // The callback is stored before load, so a result delivered during load still finds it.
        requests.put(gameJson, callBack);
        item.load(gameJson);
    }

    public ULAdvNativeResponseDataItem pollBindResponse(String advId) {
        return bindResponses.get(advId);
    }

    /**
     * 解除该广告数据的全部绑定
     */
    public void unBindResponseAll(ULAdvNativeResponseDataItem response) {
        Iterator<Map.Entry<String, ULAdvNativeResponseDataItem>> it = bindResponses.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ULAdvNativeResponseDataItem> entry = it.next();
            // Compares by reference, so every advId bound to this instance is released; usingItems
            // is not changed.
            if (entry.getValue() == response) {
                bindTimes.remove(entry.getKey());
                it.remove();
            }
        }
    }

    /**
     * 移除并销毁 advId 正在使用的广告数据
     */
    public void pollUsingItem(String advId) {
        ULAdvNativeResponseDataItem response = usingItems.remove(advId);
        if (response != null) {
            // Disposing removes the data's container view from the screen.
            response.onDispose();
        }
    }

    private static void record(String... parts) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }

    public static void reportNativeLoadRequest(String advertiser, String param) {
        record("nativeLoadRequest", advertiser, param);
    }

    public static void reportNativeLoadRequestSuccess(String advertiser, String param) {
        record("nativeLoadRequestSuccess", advertiser, param);
    }

    public static void reportNativeLoadRequestFailed(String advertiser, String param, String errMsg) {
        record("nativeLoadRequestFailed", advertiser, param, errMsg);
    }
}
