/*
 * Base for native ad objects that, besides the usual show and close, handle the game's native
 * close and click requests, which ULAdvManager sends by type. It keeps the current show state and
 * the latest native data, set by subclasses.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 原生广告对象基类：游戏可关闭、点击原生广告
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    // 原生广告是否正在展示
    private boolean nativeShowState = false;
    // 最近一次展示的原生广告数据
    private JsonObject nativeData;

    public ULAdvNativeObjectBase(String arg, String advType, String advKey) {
        super(arg, advType, advKey);
    }

    public void setNativeShowState(boolean nativeShowState) {
        this.nativeShowState = nativeShowState;
    }

    public void setNativeData(JsonObject nativeData) {
        this.nativeData = nativeData;
    }

    /**
     * ULAdvManager.closeAdv calls this for native objects in place of closeAdv.
     */
    protected abstract void closeNativeAdv(JsonValue data);

    protected abstract void clickNativeAdv(JsonValue data);
}
