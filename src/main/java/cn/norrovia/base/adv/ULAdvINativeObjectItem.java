/*
 * Request object for one native ad slot, which loads ads for game requests and is released through
 * onDispose.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * 一个广告位的原生广告请求对象
 */
public interface ULAdvINativeObjectItem {
    void load(JsonObject gameJson);

    void onDispose();
}
