/*
 * Keeps the registered ad objects and answers the game's show, close and click requests by ad
 * type. It counts load failures per ad key and reports each ad's lifecycle. Ad objects are added
 * during NorroViaManager.init and receive the activity-created and set-version notices in list
 * order. Lifecycle callbacks write a record through ULAdvRecord and then send "/c/showAdvResult"
 * to the game. The open, click and close native responses use a separate result shape that
 * includes code and advId. The object list and the failure counts are static and shared by every
 * ad object.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告管理：广告对象注册、游戏的展示/关闭/点击请求、广告生命周期回报
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未播放完成";

    public enum typeExp {banner, embed, inter, interVideo, textBanner, splash, template, video}

    public enum oldTypeExp {embedded, interstitial, fullscreen}

    /**
     * Kept in registration order; lookups by type or key return the first match, so order decides
     * which object serves a type.
     */
    private static final List<ULAdvObjectBase> advObjects = new ArrayList<>();
    /**
     * Failure count per ad key: it grows through addAdvFailCount and is cleared when a request
     * succeeds. ULAdvObjectBase.reLoadAdv uses it to set the retry delay.
     */
    private static final Map<String, Integer> advFailCount = new HashMap<>();

    public static void addAdvObject(ULAdvObjectBase advObject) {
        advObjects.add(advObject);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public static List<ULAdvObjectBase> getAdvObjects() {
        return advObjects;
    }

    /**
     * 第一个该类型的广告对象
     */
    public static ULAdvObjectBase getAdvObject(String advType) {
        for (ULAdvObjectBase advObject : advObjects) {
            if (advObject.getAdvType().equals(advType)) {
                return advObject;
            }
        }
        return null;
    }

    private static ULAdvObjectBase getAdvObjectByKey(String advKey) {
        for (ULAdvObjectBase advObject : advObjects) {
            if (advObject.getAdvKey().equals(advKey)) {
                return advObject;
            }
        }
        return null;
    }

    /**
     * 广告 sdk 初始化结果，告知以 mainClassName 为主类的广告对象
     */
    public static void receiveInitState(String mainClassName, boolean state) {
        for (ULAdvObjectBase advObject : advObjects) {
            // Every object whose main class matches is told, not only the first, and comparing
            // from mainClassName handles objects that return null.
            if (mainClassName.equals(advObject.getMainClassName())) {
                advObject.receiveInitState(state);
            }
        }
    }

    public static void receiveMainActivityCreate() {
        for (ULAdvObjectBase advObject : advObjects) {
            advObject.receiveMainActivityCreate();
        }
    }

    public static void receiveSetVersion() {
        for (ULAdvObjectBase advObject : advObjects) {
            advObject.receiveSetVersion();
        }
    }

    /**
     * 游戏请求展示广告
     */
    public static void showAdv(JsonObject data) {
        String advType = ULTool.GetJsonVal(data, "advType", "");
        for (ULAdvObjectBase advObject : advObjects) {
            // Picks the first object of the type that is not open, or that may be requested again
            // while open. For example, with two banner objects where the first is open and does
            // not allow it, the second one shows.
            if (advObject.getAdvType().equals(advType)
                    && (!advObject.isOpened() || advObject.isAllowRequestAdConsecutively())) {
                advObject.showAdv(data);
                return;
            }
        }
        // With no usable object the game still gets an answer, state "skip" with an empty advKey.
        sendShowAdvResult("skip", advType, "", "no adv object", data);
    }

    /**
     * 游戏请求关闭广告
     */
    public static void closeAdv(JsonObject data) {
        ULAdvObjectBase advObject = getAdvObject(ULTool.GetJsonVal(data, "advType", ""));
        // Native objects take the native close path; an unknown type does nothing and sends no
        // reply.
        if (advObject instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) advObject).closeNativeAdv(data);
        } else if (advObject != null) {
            advObject.closeAdv(data);
        }
    }

    /**
     * 游戏请求点击原生广告
     */
    public static void clickNativeAdv(JsonObject data) {
        ULAdvObjectBase advObject = getAdvObject(ULTool.GetJsonVal(data, "advType", ""));
        // Only native objects accept clicks; any other type is ignored without a reply.
        if (advObject instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) advObject).clickNativeAdv(data);
        }
    }

    public static void addAdvFailCount(String advKey) {
        // For example, a key with no entry goes to 1, and a second failure goes to 2.
        advFailCount.put(advKey, getAdvFailCount(advKey) + 1);
    }

    static int getAdvFailCount(String advKey) {
        Integer count = advFailCount.get(advKey);
        return count == null ? 0 : count;
    }

    public static void pauseSound() {
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    public static void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    private static void record(String... parts) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }

    public static void onAdvObjectLifeCycleRequest(String advKey) {
        record(TAG, "request", advKey);
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        record(TAG, "requestSuccess", advKey);
        // Removing the count resets the retry delay for this key to zero.
        advFailCount.remove(advKey);
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        record(TAG, "requestFailed", advKey, msg);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject showData) {
        onLifeCycle("show", advKey, msg, showData);
    }

    /**
     * The game message carries only state, type, key, message and userData from showData.
     */
    public static void onAdvObjectLifeCycleSuccess(String advKey, String msg, JsonObject nativeData, JsonObject showData) {
        onLifeCycle("success", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        onLifeCycle("fail", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject nativeData, JsonObject showData) {
        onLifeCycle("click", advKey, msg, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        onLifeCycle("close", advKey, "close", showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject nativeData, JsonObject showData) {
        onAdvObjectLifeCycleClose(advKey, showData);
    }

    /**
     * 跳过广告；开屏页上的开屏广告跳过后进入游戏
     */
    public static void onAdvObjectLifeCycleSkip(String advKey, String msg, JsonObject showData) {
        onLifeCycle("skip", advKey, msg, showData);
        ULAdvObjectBase advObject = getAdvObjectByKey(advKey);
        // Only a skipped splash-type ad moves on from the splash screen, and only while a splash
        // activity exists.
        if (advObject != null && typeExp.splash.name().equals(advObject.getAdvType())
                && ULSplashActivity.splashActivity != null) {
            ULSplashActivity.calcCanJump(true);
        }
    }

    private static void onLifeCycle(String state, String advKey, String msg, JsonObject showData) {
        record(TAG, state, advKey, msg, String.valueOf(showData));
        ULAdvObjectBase advObject = getAdvObjectByKey(advKey);
        // A key that matches no object is still reported, with an empty advType.
        sendShowAdvResult(state, advObject == null ? "" : advObject.getAdvType(), advKey, msg, showData);
    }

    private static void sendShowAdvResult(String state, String advType, String advKey, String msg, JsonObject showData) {
        JsonObject result = new JsonObject();
        result.set("state", state);
        result.set("advType", advType);
        result.set("advKey", advKey);
        result.set("msg", msg);
        // showData may lack userData, in which case the game gets "".
        result.set("userData", ULTool.GetJsonVal(showData, "userData", ""));
        NorroViaManager.JsonRpcCall("/c/showAdvResult", result);
    }

    public static void responseOpenNativeAdvResult(JsonObject data, String advType, int code, String msg, JsonObject nativeData) {
        response("/c/openNativeAdvResult", data, advType, code, msg, nativeData);
    }

    public static void responseClickNativeAdvResult(JsonObject data, int code, String msg) {
        response("/c/clickNativeAdvResult", data, ULTool.GetJsonVal(data, "advType", ""), code, msg, null);
    }

    public static void responseCloseAdvResult(JsonValue data, int code, String msg) {
        // data must be a JSON object; asObject is called on it twice.
        response("/c/closeAdvResult", data.asObject(), ULTool.GetJsonVal(data.asObject(), "advType", ""), code, msg, null);
    }

    private static void response(String cmd, JsonObject data, String advType, int code, String msg, JsonObject nativeData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        result.set("advType", advType);
        result.set("advId", ULTool.GetJsonVal(data, "advId", ""));
        result.set("userData", ULTool.GetJsonVal(data, "userData", ""));
        // The nativeData field is left out of the reply when it is null.
        if (nativeData != null) {
            result.set("nativeData", nativeData);
        }
        NorroViaManager.JsonRpcCall(cmd, result);
    }
}
