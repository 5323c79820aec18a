/*
 * Reads the SDK configuration from an asset, creates the channel modules and ad objects it names,
 * and routes the game's JSON commands to them. Callers run init once (onCreate also calls it),
 * then onCreate to start every module and notify the ad manager, and onDestroy to dispose the
 * modules. The game sends commands through onJsonAPI as JSON strings with a "cmd" field, and the
 * SDK answers through JsonRpcCall, which wraps the reply and dispatches it as an event. All state
 * is static, so the config, the sorted module list and the game activity are shared by every
 * caller.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SDK 入口：读取配置、创建模块，游戏与 SDK 之间的 json 接口
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static final String CONFIG_FILE = "norrovia_config.json";
    private static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    /**
     * Set once and never cleared, so later init calls return at once even if the first one failed
     * to read the config.
     */
    private static boolean inited = false;
    private static JsonObject config;
    private static final List<ULModuleBaseSdk> modules = new ArrayList<>();
    private static Activity gameActivity;
    private static String channelUserId = "";

    /**
     * 初始化 SDK（只执行一次）：读取配置，创建配置中的模块与广告对象
     */
    public static synchronized void init(Context context) {
        if (inited) {
            return;
        }
        // Set before the config is read, so a failed read is not retried and falls back to an
        // empty config.
        inited = true;
        try {
            // The asset is parsed as UTF-8 and must hold a JSON object at the top level; anything
            // else throws and is handled below.
            config = Json.parse(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")).asObject();
        } catch (Exception e) {
            ULLog.e(TAG, "读取配置失败:" + e);
            // An empty config means no modules and no ad objects are created, but the rest of the
            // SDK still runs.
            config = new JsonObject();
        }
        // Each entry of "a_sdk_modules" is a class name inside MODULE_PACKAGE; a missing key gives
        // an empty array, so nothing is created.
        for (JsonValue name : ULTool.GetJsonValArray(config, "a_sdk_modules", Json.array())) {
            try {
                // The class needs a public no-argument constructor; a failure for one name is
                // logged and skipped, so the other modules are still created.
                modules.add((ULModuleBaseSdk) Class.forName(MODULE_PACKAGE + name.asString()).newInstance());
            } catch (Exception e) {
                ULLog.e(TAG, "创建模块失败:" + name + " " + e);
            }
        }
        // The sort compares enum ordinals, so levelFirst modules come before levelSecond ones.
        // Collections.sort is stable, so modules at the same level keep their config order.
        Collections.sort(modules, new Comparator<ULModuleBaseSdk>() {
            @Override
            public int compare(ULModuleBaseSdk a, ULModuleBaseSdk b) {
                return a.getSortLevel().compareTo(b.getSortLevel());
            }
        });
        // Each member of "o_sdk_adv_objects" names an ad class inside MODULE_PACKAGE, and its
        // string value is passed to that class's String constructor. A value that is not a string
        // throws and only that object is skipped.
        for (JsonObject.Member adv : ULTool.GetJsonValObject(config, "o_sdk_adv_objects", new JsonObject())) {
            try {
                ULAdvManager.addAdvObject((ULAdvObjectBase) Class.forName(MODULE_PACKAGE + adv.getName())
                        .getConstructor(String.class).newInstance(adv.getValue().asString()));
            } catch (Exception e) {
                ULLog.e(TAG, "创建广告对象失败:" + adv.getName() + " " + e);
            }
        }
    }

    public static JsonObject getConfig() {
        return config;
    }

    /**
     * 游戏 Activity 创建
     */
    public static void onCreate(Activity game) {
        // Makes sure modules exist even if init was not called earlier; a second call does
        // nothing.
        init(game);
        gameActivity = game;
        // Modules start in their sorted order, and the ad objects are told only after every module
        // has started.
        for (ULModuleBaseSdk module : modules) {
            module.onInitModule();
        }
        ULAdvManager.receiveMainActivityCreate();
    }

    /**
     * 需要开屏页生命周期的模块与广告对象
     */
    public static List<ULISplashLifeCycle> getSplashLifeCycles() {
        List<ULISplashLifeCycle> lifeCycles = new ArrayList<>();
        // Modules come first in the result, followed by the ad objects, each group in its own list
        // order.
        for (Object o : modules) {
            if (o instanceof ULISplashLifeCycle) {
                lifeCycles.add((ULISplashLifeCycle) o);
            }
        }
        for (Object o : ULAdvManager.getAdvObjects()) {
            if (o instanceof ULISplashLifeCycle) {
                lifeCycles.add((ULISplashLifeCycle) o);
            }
        }
        return lifeCycles;
    }

    /**
     * 游戏 Activity 销毁
     */
    public static void onDestroy() {
        for (ULModuleBaseSdk module : modules) {
            module.onDisposeModule();
        }
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static void setChannelUserId(String userId) {
        channelUserId = userId;
    }

    public static String getChannelUserId() {
        return channelUserId;
    }

    /**
     * 结束游戏 Activity 并退出进程
     */
    public static void exitGame() {
        // The activity is read into a local before the runnable is posted, so a later change to
        // gameActivity does not affect which activity is finished.
        final Activity activity = gameActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * 游戏调用 SDK 的唯一入口
     */
    public static String onJsonAPI(String json) {
        ULLog.i(TAG, "onJsonAPI:" + json);
        // The input must be a JSON object; a command with no "cmd" becomes "" and goes to the
        // default branch.
        JsonObject parms = Json.parse(json).asObject();
        switch (ULTool.GetJsonVal(parms, "cmd", "")) {
            case "/c/userLogin":
                // Marks the login as requested by the game before the same object is passed on to
                // listeners.
                parms.set("fromGame", true);
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnUserLogin", parms);
                return null;
            case "/c/openPay":
                getTopModule(true).onOpenPay(parms);
                return null;
            case "/c/exitGame":
                getTopModule(false).onExitGame(parms);
                return null;
            case "/c/getChannelInfo": {
                JsonObject info = new JsonObject();
                // The starting info holds the merged pay config and the shared real-name flag.
                // Each module may return a replacement object, and the next module receives that
                // replacement.
                info.set("payInfo", ULTool.getMergeJsonConfigObject("o_sdk_pay_info", new JsonObject()));
                info.set("isSupportCheckRealName", ULModuleBaseSdk.isSupportCheckRealName());
                for (ULModuleBaseSdk module : modules) {
                    JsonObject result = module.onResultChannelInfo(info);
                    if (result != null) {
                        info = result;
                    }
                }
                // The channel info goes back through JsonRpcCall as "/c/getChannelInfoResult", so
                // this call itself returns null.
                JsonRpcCall("/c/getChannelInfoResult", info);
                return null;
            }
            case "/c/setVersion":
                ULEventDispatcher.getInstance().dispatchEventWith("eventSetVersion", parms);
                ULAdvManager.receiveSetVersion();
                return null;
            case "/c/showAdv":
                ULAdvManager.showAdv(parms);
                return null;
            case "/c/closeAdv":
                ULAdvManager.closeAdv(parms);
                return null;
            case "/c/clickNativeAdv":
                ULAdvManager.clickNativeAdv(parms);
                return null;
            default:
                // Unknown commands are offered to each module in sorted order, and the first
                // non-null answer is returned. For example, with modules A, B and C, if A returns
                // null and B returns "ok", C is never asked.
                for (ULModuleBaseSdk module : modules) {
                    String result = module.onJsonAPI(json);
                    if (result != null) {
                        return result;
                    }
                }
                return null;
        }
    }

    /**
     * 支付或退出优先级最高的模块
     */
    private static ULModuleBaseSdk getTopModule(boolean pay) {
        // Returns null when there are no modules; otherwise the module with the highest pay or
        // exit priority.
        ULModuleBaseSdk top = null;
        for (ULModuleBaseSdk module : modules) {
            int priority = pay ? module.ulPriority.payPriority : module.ulPriority.exitPriority;
            // Uses a strict greater-than, so on a tie the module that comes first wins. For
            // example, pay priorities 0, 10, 10 pick the second module.
            if (top == null || priority > (pay ? top.ulPriority.payPriority : top.ulPriority.exitPriority)) {
                top = module;
            }
        }
        return top;
    }

    /**
     * SDK 调用游戏的唯一出口
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        ULLog.i(TAG, "JsonRpcCall:" + cmd + " " + data);
        // The game receives {"cmd": cmd, "data": data}; data is stored as given, so a null data
        // becomes JSON null.
        JsonObject call = new JsonObject();
        call.set("cmd", cmd);
        call.set("data", data);
        ULEventDispatcher.getInstance().dispatchEventWith("eventJsonRpcCall", call);
    }
}
