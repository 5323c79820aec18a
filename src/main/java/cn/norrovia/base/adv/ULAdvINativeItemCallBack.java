/*
 * Callback through which a native ad request object reports its result, passing back the game's
 * request object so the manager can match it to the waiting caller.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * 原生广告请求对象的加载结果，gameJson 为游戏的请求
 */
public interface ULAdvINativeItemCallBack {
    void onGetItemSuccessed(JsonObject gameJson, ULAdvNativeResponseDataItem response, String param);

    void onGetItemFailed(JsonObject gameJson, String param, String errMsg);
}
