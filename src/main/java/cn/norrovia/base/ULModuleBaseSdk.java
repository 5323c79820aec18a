/*
 * Base class for channel modules, which NorroViaManager creates by reflection, sorts by
 * getSortLevel and starts through onInitModule. Subclasses override the hooks they need (pay,
 * exit, JSON commands, channel info) and report back through payResult, exitGameResult and
 * onCheckRealNameResult. Those helpers call their local hook first and then send the result to the
 * game through NorroViaManager.JsonRpcCall. The real-name flag is static, so it is shared by all
 * modules, while each module has its own ULPriority.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 渠道模块基类
 */
public abstract class ULModuleBaseSdk {
    // 渠道优先级高于默认的 0
    public static final int PAY_PRIORITY_CHANNEL = 10;
    /**
     * A channel module that sets these values outranks modules left at the default of 0 when
     * NorroViaManager picks the pay or exit handler.
     */
    public static final int EXIT_PRIORITY_CHANNEL = 10;

    /**
     * Static, so once any module sets it, every module and the channel info report true until the
     * process ends.
     */
    private static boolean supportCheckRealName = false;

    public enum payState {paySuccess, payFailed, payCancel}

    public enum exitState {exitConfirm}

    public enum sortLoopLevel {levelFirst, levelSecond, levelThird}

    /**
     * Both priorities start at 0; NorroViaManager reads the fields directly from the same package.
     */
    protected final ULPriority ulPriority = new ULPriority();

    public static class ULPriority {
        int payPriority = 0;
        int exitPriority = 0;

        public void setPayPriority(int payPriority) {
            this.payPriority = payPriority;
        }

        public void setExitPriority(int exitPriority) {
            this.exitPriority = exitPriority;
        }
    }

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    /**
     * Returning non-null claims the command: NorroViaManager stops offering it to later modules
     * and returns this string to the game.
     */
    public String onJsonAPI(String parms) {
        return null;
    }

    public String onJsonRpcCall(String parms) {
        return null;
    }

    /**
     * Returning null keeps the channel info as it is; returning an object replaces it for the
     * modules after this one.
     */
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    public void onOpenPay(JsonValue parms) {
    }

    public void onExitGame(JsonValue parms) {
    }

    public void onOpenMoreGame(JsonValue parms) {
    }

    /**
     * Default middle level. Returning levelFirst moves a module ahead of the default modules in
     * every loop over the module list.
     */
    public sortLoopLevel getSortLevel() {
        return sortLoopLevel.levelSecond;
    }

    public void onPayResult(payState ps) {
    }

    public void onExitGameResult(exitState st) {
    }

    static boolean isSupportCheckRealName() {
        return supportCheckRealName;
    }

    /**
     * 声明本渠道支持实名认证检查
     */
    protected void setSupportCheckRealName() {
        supportCheckRealName = true;
    }

    /**
     * 通知游戏实名认证结果
     */
    protected void onCheckRealNameResult(String result) {
        JsonObject jo = new JsonObject();
        jo.set("result", result);
        NorroViaManager.JsonRpcCall("/c/checkRealNameResult", jo);
    }

    /**
     * 登录前检查网络，无网络时提示
     */
    protected boolean checkNetworkBeforeLogin(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        ULTool.showToast(activity, "网络未连接，请检查网络后重试");
        return false;
    }

    protected boolean isForceLogin() {
        // Only the value 1 enables force login; a missing key reads as 0.
        return ULTool.getMergeJsonConfigInt("i_sdk_common_force_login", 0) == 1;
    }

    /**
     * 强制登录提示框：重试或退出
     */
    protected void showForceLoginMsg(final Activity activity, final DialogInterface.OnClickListener retry,
                                     final DialogInterface.OnClickListener exit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog can only close through Retry or Exit.
                new AlertDialog.Builder(activity)
                        .setMessage("登录后才能进入游戏")
                        .setCancelable(false)
                        .setPositiveButton("重试", retry)
                        .setNegativeButton("退出", exit)
                        .show();
            }
        });
    }

    protected String getChannelPayInfoObjKey() {
        return "o_sdk_pay_channel_info";
    }

    protected JsonObject getPayInfoObj(String key) {
        // Passes null as the default, so a missing key can give null.
        return ULTool.getMergeJsonConfigObject(key, null);
    }

    protected void payResult(payState state, JsonObject parms, boolean isStopDispatch) {
        // Picks the message from the state: success, cancel, or anything else treated as failure.
        String msg = state == payState.paySuccess ? "支付成功" : state == payState.payCancel ? "支付取消" : "支付失败";
        payResult(state, parms, msg, isStopDispatch);
    }

    /**
     * 支付结果：通知本模块，并告知游戏（code 1 成功，0 失败，2 取消）
     */
    protected void payResult(payState state, JsonObject parms, String msg, boolean isStopDispatch) {
        // The module hook always runs; isStopDispatch only stops the message to the game.
        onPayResult(state);
        if (isStopDispatch) {
            return;
        }
        JsonObject jo = new JsonObject();
        // For example, payCancel gives code 2, and payFailed gives code 0.
        jo.set("code", state == payState.paySuccess ? 1 : state == payState.payCancel ? 2 : 0);
        jo.set("msg", msg);
        // payId and userData are copied back so the game can match the result to its request;
        // missing values become "".
        jo.set("payId", ULTool.GetJsonVal(parms, "payId", ""));
        jo.set("userData", ULTool.GetJsonVal(parms, "userData", ""));
        NorroViaManager.JsonRpcCall("/c/payResult", jo);
    }

    /**
     * 确认退出：通知本模块与游戏，然后退出游戏
     */
    protected void exitGameResult(exitState state, JsonValue parms) {
        onExitGameResult(state);
        JsonObject jo = new JsonObject();
        // The code is always 1, because only a confirmed exit reaches this point.
        jo.set("code", 1);
        NorroViaManager.JsonRpcCall("/c/exitGameResult", jo);
        // Runs after the result is dispatched, so listeners see it before the activity is finished
        // and the process is killed.
        NorroViaManager.exitGame();
    }
}
