/*
 * Connects the game to the channel's GameCenterSDK for login, real-name checks, single purchases
 * and exit, working as a module that is driven by the framework's lifecycle hooks and event bus.
 * onInitModule registers the event listeners first. When auto login is enabled and the network
 * check passes, it also initialises the SDK and logs in, and the "eventOnUserLogin" event runs the
 * same init-and-login path on demand. A successful login chains a verification query, a user-info
 * report and a token/ssoid fetch; that fetch stores the credentials in user and dispatches the
 * login result. Purchases arrive through pay events or onOpenPay, are serialised by the static
 * isPaying flag, and report against mParms, the request in flight.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.Date;
import java.util.Map;

public class ULOppo extends ULModuleBaseSdk implements ULILifeCycle {
    private static final String TAG = "ULOppo";

    /**
     * Set from each "eventOnUserLogin" payload; when true, the login result is also sent to the
     * game through "/c/userLoginResult". It stays false for an init-time login unless an earlier
     * event set it.
     */
    private static boolean fromGame;
    /**
     * Holds the token and ssoid from the latest successful getUserTokenAndSsoid; both are null
     * until then, so getUserInfo depends on that call having completed first.
     */
    private User user = new User();
    /**
     * Store name passed to ULSharedInfo for pending orders, keyed by order number with the pay
     * parameter string as the value.
     */
    private static final String PAY_SHARED_NAME = "payCacheInfo";

    /**
     * Request object of the purchase in progress; it is replaced only when onOpenPay accepts a new
     * pay, so the SDK callbacks report their results against it. Being static, it is shared by
     * every instance.
     */
    private static JsonObject mParms = null;
    /**
     * Last payload of "eventOnUserLogin"; it stays null when only the init-time login has run.
     */
    private static JsonObject mLoginParam = null;

    /**
     * Guards against overlapping payments: set when onOpenPay accepts a request and cleared on
     * each exit path, which are a missing product, an unparsable price and each of the three SDK
     * pay callbacks.
     */
    private static boolean isPaying = false;
    /**
     * Filled from "i_sdk_common_auto_login" in onInitModule; the value 1, which is also the
     * default, means log in during init.
     */
    private static boolean autoLogin = true;

    /**
     * 模块初始化
     */
    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");

        // 设置支付优先级
        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        // 设置退出优先级
        ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);


        setSupportCheckRealName();

        // Listeners are registered before any login attempt, so pay and login events are handled
        // even when auto login is off or the network check fails.
        addListener();

        // Any configured value other than 1 disables login at init; the game must then send
        // "eventOnUserLogin" to log in.
        autoLogin = ULTool.getMergeJsonConfigInt("i_sdk_common_auto_login", 1) == 1;

        // The same two conditions also gate SDK initialisation: when either fails,
        // GameCenterSDK.init is not called here and happens only on the login event.
        if (autoLogin && checkNetworkBeforeLogin(NorroViaManager.getGameActivity())) {

            // The app secret comes from the merged cop/config JSON, with the literal as the
            // fallback when the key is absent.
            GameCenterSDK.init(ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "s_sdk_pay_oppo_app_secret", "000000"), NorroViaManager.getGameActivity());
            // 调用登录接口
            login();
        }
    }


    /**
     * Starts the SDK login. Success runs the post-login chain. Failure shows a toast and, when
     * forced login is on, a dialog whose buttons either call login again or exit the game, so
     * retries can repeat any number of times.
     */
    private void login() {
        // 调用登录接口
        GameCenterSDK.getInstance().doLogin(NorroViaManager.getGameActivity(), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                ULLog.i(TAG, "login----onSuccess:" + s);
                ULLog.i(TAG, "onInitModule");

                // Each follow-up reports through its own callback, so their completion order is
                // not fixed here; only getUserTokenAndSsoid produces the login result the game
                // receives.
                getVerifiedInfo();
                onPostGameUserInfo();
                getUserTokenAndSsoid();
                // Window focus is signalled back to the game activity after the SDK login UI, on
                // both the success and failure paths.
                NorroViaManager.getGameActivity().onWindowFocusChanged(true);
            }

            @Override
            public void onFailure(String s, int i) {
                ULLog.i(TAG, "login----onFailure: msg = " + s + "; code = " + i);

                ULTool.showToast(NorroViaManager.getGameActivity(), "登录失败");
                NorroViaManager.getGameActivity().onWindowFocusChanged(true);
                // With forced login the user has only two ways forward: retrying re-enters login,
                // declining exits the game.
                if (isForceLogin()) {
                    showForceLoginMsg(NorroViaManager.getGameActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            login();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NorroViaManager.exitGame();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 销毁模块
     */
    @Override
    public void onDisposeModule() {
        ULLog.e(TAG, "onDisposeModule");
    }

    /**
     * 用于扩充游戏数据接口
     */
    @Override
    public String onJsonAPI(String parms) {
        // The request must be a JSON object with a string "cmd". Only "/c/jumpLeisureSubject" is
        // handled; any other command falls through, and the method returns null either way.
        JsonObject parmsObj = JsonObject.readFrom(parms);
        switch (parmsObj.get("cmd").asString()) {
            case "/c/jumpLeisureSubject": {
                //尝鲜玩法，前往个人中心
                GameCenterSDK.getInstance().jumpLeisureSubject();
                JsonObject jo = new JsonObject();
                jo.add("code", 1);
                jo.add("msg", "success");
                // The outcome reaches the game as a separate RPC call with code 1, not as this
                // method's return value.
                NorroViaManager.JsonRpcCall("/c/jumpLeisureSubjectResult", jo);
                break;
            }
        }
        return null;
    }


    /* 控制逻辑相关函数  */

    /**
     * 获取渠道信息回调
     * 接收到获取渠道信息后回调
     *
     * @param channelInfo 各种渠道信息配置
     */
    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        // Marks the channel as providing its own exit handling, which onExitGame implements
        // through the SDK exit dialog.
        channelInfo.set("isThirdExit", true);
        JsonObject payObj = ULTool.GetJsonValObject(channelInfo,"payInfo",null);
        //合并参数
        if(payObj != null){
            // When the incoming info already has payInfo, the channel's pay entries are merged
            // into it. Otherwise the channel object is used alone, and nothing is set when neither
            // exists.
            payObj = ULTool.mergeJson(payObj,getPayInfoObj(getChannelPayInfoObjKey()),false);
            channelInfo.set("payInfo",payObj);
        }else if(getPayInfoObj(getChannelPayInfoObjKey()) != null){
            channelInfo.set("payInfo",getPayInfoObj(getChannelPayInfoObjKey()));
        }
        //是否开启尝鲜玩法，前往个人中心
        channelInfo.set("isJumpLeisureEnabled", !"0".equals(ULTool.getCopOrConfigString("i_sdk_oppo_leisure_enabled", "0")));
        // The caller gets its results through the in-place changes to channelInfo; the return
        // value is null.
        return null;
    }

    @Override
    public String onJsonRpcCall(String parms) {
        return null;
    }

    /**
     * 监听各种事件
     */
    private void addListener() {
        // 游戏请求支付
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // Stopping propagation consumes the pay request in this listener before it is
                // handed to onOpenPay.
                e.stopImmediatePropagation();

                // The payload must be a JsonValue holding an object, because onOpenPay calls
                // asObject on it.
                JsonValue parms = (JsonValue) e.data;
                onOpenPay(parms);
            }
        });

        // 请求OPPO支付
        ULEventDispatcher.getInstance().addEventListener("eventOpenOppoPay", -1, new ULEvent.EventCallBack() {
            // Handled exactly like "eventShowChannelPay"; both routes end in onOpenPay.
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();

                JsonValue parms = (JsonValue) e.data;
                onOpenPay(parms);
            }
        });

        // 渠道自带退出
        ULEventDispatcher.getInstance().addEventListener("eventHasThirdExit", -1, new ULEvent.EventCallBack() {
            // Registered with an empty body, so this event and "eventSetVersion" are accepted but
            // do nothing here.
            @Override
            public void callEvent(ULEvent e) {
            }
        });

        // 设置版本
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
            }
        });

        // Opens the leisure subject directly, without the result RPC that the onJsonAPI route
        // sends.
        ULEventDispatcher.getInstance().addEventListener("eventJumpLeisureSubject", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                GameCenterSDK.getInstance().jumpLeisureSubject();
            }
        });

        // 请求登录
        ULEventDispatcher.getInstance().addEventListener("eventOnUserLogin", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                // The payload must be a JsonObject; it is kept so the login result can echo its
                // "userData" back.
                mLoginParam = (JsonObject) e.data;

                fromGame = ULTool.GetJsonValBoolean(mLoginParam, "fromGame", false);

                // 调用sdk初始化
                GameCenterSDK.init(ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "s_sdk_pay_oppo_app_secret", "000000"), NorroViaManager.getGameActivity());
                login();
            }
        });


    }

    /**
     * Queries the newest version code and only logs the outcome; no state is changed.
     */
    private void getNewestVersionCode() {
        GameCenterSDK.getInstance().getNewestVersionCode(new ApiCallback() {

            @Override
            public void onSuccess(String s) {
                ULLog.i(TAG, "getNewestVersionCode:onSuccess:" + s);
            }

            @Override
            public void onFailure(String s, int i) {
                ULLog.e(TAG, "onFailure:errMsg:" + String.format("code=%d;msg=%s", i, s));
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Sends the token and ssoid stored in user, so it is called only after
        // getUserTokenAndSsoid has set them; the reply is only logged.
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(user.getToken(), user.getSsoid()), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                ULLog.i(TAG, "getUserInfo----onSuccess: " + s);
            }

            @Override
            public void onFailure(String s, int i) {
                ULLog.i(TAG, "getUserInfo----onFailure: msg = " + s + "; code = " + i);
            }
        });
    }

    /**
     * 检查应用是否是第一次安装
     *
     * @return 是否第一次安装
     */
    private boolean checkIsFirstInstalled() {
        // Returns true for the first call on a fresh install. That call stores false, so later
        // calls, even within the same run, return false.
        SharedPreferences preferences = NorroViaManager.getGameActivity().getSharedPreferences("installed_sp", Activity.MODE_PRIVATE);
        boolean isFirstInstalled = preferences.getBoolean("isFirstInstalled", true);
        if (isFirstInstalled) {
            ULLog.i(TAG, "应用第一次安装");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstInstalled", false);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // false, so a second call sees it at once.
            editor.apply();
        } else {
            ULLog.i(TAG, "应用非第一次安装");
        }
        return isFirstInstalled;
    }

    /**
     * 检查当前状态
     *
     * @return true 代表已实名认证，false代表未实名认证
     */
    private boolean checkIsVerified() {
        SharedPreferences preferences = NorroViaManager.getGameActivity().getSharedPreferences("verified_sp", Activity.MODE_PRIVATE);
        // Defaults to false when nothing has been stored under "verified_sp".
        return preferences.getBoolean("isVerified", false);
    }

    /**
     * 修改认证状态
     */
    private void changeVerifiedStatus(boolean isVerified) {
        // Writes the same file and key that checkIsVerified reads.
        SharedPreferences preferences = NorroViaManager.getGameActivity().getSharedPreferences("verified_sp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isVerified", isVerified);
        editor.apply();
    }

    /**
     * 获取用户的Token和Ssoid
     */
    private void getUserTokenAndSsoid() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                ULLog.i(TAG, "getUserTokenAndSsoid----onSuccess:" + s);
                // The reply is parsed as JSON; a missing token or ssoid becomes an empty string.
                JsonObject jo = JsonObject.readFrom(s);
                String token = ULTool.GetJsonVal(jo, "token", "");
                String ssoid = ULTool.GetJsonVal(jo, "ssoid", "");
                // The ssoid becomes the channel user id, which is read back below as the openId.
                NorroViaManager.setChannelUserId(ssoid);
                user.setToken(token);
                user.setSsoid(ssoid);
                // getUserInfo is called only now, once user holds the credentials it sends.
                getUserInfo();

                // The userData from the game's login request is echoed back unchanged in the
                // result.
                String userData = ULTool.GetJsonVal(mLoginParam, "userData", "");

                JsonObject retJson = new JsonObject();
                retJson.set("userData", userData);
                retJson.set("code", 1);
                retJson.set("msg", "登录成功");
                JsonObject loginData = new JsonObject();
                loginData.set("mgid", ULTool.getMergeJsonConfigString("s_sdk_common_account_id", ""));// 玩家帐号特征名
                loginData.set("channel", "oppo"); // 账号渠道
                loginData.set("openId", NorroViaManager.getChannelUserId()); // 玩家帐号id
                retJson.set("loginData", loginData);

                // The result always goes to event listeners; the game also receives it by RPC only
                // when its login request set fromGame.
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnUserLoginCallback", retJson);

                if (fromGame) {
                    NorroViaManager.JsonRpcCall("/c/userLoginResult", retJson);
                }
            }

            @Override
            public void onFailure(String s, int i) {
                // On failure nothing is dispatched, so no login result is delivered for this
                // attempt.
                ULLog.i(TAG, "getUserTokenAndSsoid----onFailure: msg = " + s + "; code = " + i);
            }
        });
    }

    /**
     * 上报用户信息
     */
    private void onPostGameUserInfo() {
        // Reports fixed literal values to the SDK; the outcome is only logged.
        GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam("default", "default", 0, "default", "default", "default", null), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                ULLog.i(TAG, "onPostGameUserInfo----onSuccess");
            }

            @Override
            public void onFailure(String s, int i) {
                ULLog.i(TAG, "onPostGameUserInfo----onFailure: msg = " + s + "; code = " + i);
            }
        });
    }

    /**
     * Maps the SDK verification answer onto onCheckRealNameResult. Any success gives "succ",
     * failure code 1012 gives "skip", 1013 gives "fail", and any other failure code reports
     * nothing beyond the toast.
     */
    private void getVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String ageMsg) {
                onCheckRealNameResult("succ");
                // The success message is parsed as an age only for logging; a non-numeric message
                // leaves age at -1 and does not change the "succ" already reported.
                int age = -1;
                try {
                    age = Integer.parseInt(ageMsg);
                    ULLog.i(TAG, "getVerifiedInfo----age:" + age);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s, int i) {
                ULLog.i(TAG, "getVerifiedInfo----onFailure: msg = " + s + "; code = " + i);
                ULTool.showToast(NorroViaManager.getGameActivity(), s);

                if (i == 1012) {
                    onCheckRealNameResult("skip");
                } else if (i == 1013) {
                    onCheckRealNameResult("fail");
                }
            }
        });
    }


    /**
     * 支付
     */
    @Override
    public void onOpenPay(final JsonValue parms) {

        ULLog.i("thrChannel", "pay!!");
        // The body runs on the main thread, so the isPaying check and set for every request that
        // comes through here happen on that one thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean isStopDispatch = ULTool.GetJsonValBoolean(parms.asObject(), "isStopDispatch", false);
                // A request that arrives while one is open is answered as a cancel with its own
                // parameters, and mParms keeps pointing at the first request.
                if (isPaying) {
                    Toast.makeText(NorroViaManager.getGameActivity(), "已有支付请求进行中", Toast.LENGTH_SHORT).show();
                    payResult(payState.payCancel, parms.asObject(), isStopDispatch);
                    return;
                } else {
                    isPaying = true;
                    mParms = parms.asObject();
                }
                // payId selects the product in the channel pay info; a missing or unknown id gives
                // a null product and a failed result.
                String payId = ULTool.GetJsonVal(mParms, "payId", "");

                JsonObject product = ULTool.GetJsonValObject(getPayInfoObj(getChannelPayInfoObjKey()), payId, null);
                if (product == null) {
                    isPaying = false;
                    payResult(payState.payFailed, mParms, isStopDispatch);
                    ULTool.showToast(NorroViaManager.getGameActivity(), "商品配置不存在");
                    return;
                }
                // Prices are whole-number strings, with "0" as the default when the product has
                // none. A value such as "600" parses to 600, while "6.00" fails parseInt and ends
                // the pay as failed.
                String price = ULTool.GetJsonVal(product, "price", "0"); //获取支付价值
                String proName = ULTool.GetJsonVal(product, "proName", "");


                //生成订单号
                String orderId = ULTool.createOrderNo(NorroViaManager.getGameActivity());


                int iPrice = 0;
                try {
                    iPrice = Integer.parseInt(price);
                } catch (Exception e) {
                    e.printStackTrace();
                    payResult(payState.payFailed, mParms, isStopDispatch);
                    ULTool.showToast(NorroViaManager.getGameActivity(), "获取商品价格错误");
                    isPaying = false;
                    return;
                }
                ULLog.i(TAG, "orderId:" + orderId);
                // The parsed price goes to PayInfo as an int, in the same unit as the config
                // value.
                PayInfo payInfo = new PayInfo(orderId, "single", iPrice);
                payInfo.setProductDesc(proName);
                payInfo.setProductName(proName);
                payInfo.setShowCpSmsChannel(false);
                payInfo.setUseCachedChannel(true);

                GameCenterSDK.getInstance().doSinglePay(NorroViaManager.getGameActivity(), payInfo, new SinglePayCallback() {

                    @Override
                    public void onSuccess(String successMsg) {

                        ULLog.i(TAG, "doSinglePay:onSuccess:" + successMsg);
                        // Each callback clears isPaying first, so the next request is accepted
                        // once a result is delivered.
                        isPaying = false;

                        // Only the success path passes the SDK message on to payResult.
                        payResult(payState.paySuccess, mParms, successMsg, isStopDispatch);
                        Toast.makeText(NorroViaManager.getGameActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errMsg, int resultCode) {

                        ULLog.i(TAG, String.format("doSinglePay:onFailure:code=%d;msg=%s", resultCode, errMsg));
                        isPaying = false;

                        // Result code 1004 is reported as a cancel. Every other code is reported
                        // as a failure and is also broadcast on "eventOpenOppoPayCallBack" with
                        // the error text.
                        if (1004 != resultCode) {
                            payResult(payState.payFailed, mParms, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventOpenOppoPayCallBack", errMsg);
                        } else {
                            payResult(payState.payCancel, mParms, isStopDispatch);
                        }
                    }

                    @Override
                    public void onCallCarrierPay(PayInfo payInfo, boolean b) {
                        // The carrier-pay callback only clears the flag; no pay result is sent for
                        // this request.
                        isPaying = false;
                    }
                });

            }
        });
    }

    /**
     * 查询缓存订单的支付结果并补发
     */
    private void checkPayResult() {
        ULLog.i(TAG, "查询订单");
        // Walks every cached order. Entries with empty parameters are dropped, and the rest are
        // queried through the SDK. Each order the SDK confirms is announced to the game and
        // removed, while an order whose check fails stays cached for a later pass.
        Map<String, String> payCacheInfo = getAllPayCacheInfo(NorroViaManager.getGameActivity());
        for (Map.Entry<String, String> entry : payCacheInfo.entrySet()) {
            final String cpOrderNumber = entry.getKey();
            final String payParamStr = entry.getValue();

            ULLog.i(TAG, "cpOrderNumber:" + cpOrderNumber);
            ULLog.i(TAG, "payParamStr:" + payParamStr);
            // An empty value means the parameters are gone, so the entry is removed without a
            // query.
            if (payParamStr == null || payParamStr.equals("")) {
                ULLog.i(TAG, cpOrderNumber + "订单已消失，清除");
                removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);
                continue;
            }

            GameCenterSDK.getInstance().checkPayResult(cpOrderNumber, new ApiCallback() {
                @Override
                public void onSuccess(String s) {
                    ULLog.i(TAG, "checkPayResult:onSuccess:" + s);

                    // The cached value must be JSON that holds the original payId and userData.
                    JsonObject payParam = JsonObject.readFrom(payParamStr);
                    String payId = ULTool.GetJsonVal(payParam, "payId", "");
                    String userData = ULTool.GetJsonVal(payParam, "userData", "");

                    JsonObject payInfo = ULTool.GetJsonValObject(getPayInfoObj(getChannelPayInfoObjKey()), payId, null);

                    String price = ULTool.GetJsonVal(payInfo, "price", "0"); //获取支付价值
                    // Config prices are divided by 100 for the account task, so a product priced
                    // "600" is reported as 6.0.
                    float fPrice = Float.parseFloat(price) / 100.0f;

                    JsonObject jsonRet = new JsonObject();
                    jsonRet.add("userData", userData);
                    jsonRet.add("payId", payId);
                    jsonRet.add("code", 1);
                    jsonRet.add("msg", "补发成功");


                    //补单通知
                    ULLog.i(TAG, "补发成功");
                    NorroViaManager.JsonRpcCall("/c/prePayResult", jsonRet);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(2),
                            "ULOppo", "", String.valueOf(fPrice), "success"));

                    // Removal comes last, so if anything above throws, the entry stays cached.
                    removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);

                }

                @Override
                public void onFailure(String errMsg, int errCode) {
                    // A failed query leaves the order cached.
                    ULLog.i(TAG, String.format("checkPayResult:onFailure:code=%d;msg=%s", errCode, errMsg));

                }
            });
        }
    }


    /**
     * 退出游戏
     */
    @Override
    public void onExitGame(final JsonValue parms) {
        // The SDK exit dialog is shown on the main thread, and the exit result is reported only
        // from its exitGame callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameCenterSDK.getInstance().onExit(NorroViaManager.getGameActivity(), new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        // Sound is paused before the delayed exit result is reported.
                        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
                        delayExit(parms);
                    }
                });
            }
        });
    }

    /**
     * Schedules exitGameResult with exitConfirm about 100 ms later under the fixed name
     * "delayExit1". Cancelling that name first leaves at most one pending trigger after repeated
     * confirmations, and the job cancels its own trigger after it runs.
     */
    private void delayExit(final JsonValue parms) {
        //先删除上次的定时
        ScheduledManager.getInstance().cancel("delayExit1");
        SimpleTrigger trigger = new SimpleTrigger("delayExit1", new Date(System.currentTimeMillis() + 100),
                new Job() {
                    @Override
                    public void execute(Trigger trigger) {
                        exitGameResult(exitState.exitConfirm, parms);
                        ScheduledManager.getInstance().cancel(trigger.getName());
                    }
                });
        ScheduledManager.getInstance().schedule(trigger);
    }

    @Override
    public void onOpenMoreGame(JsonValue parms) {
    }


    @Override
    public sortLoopLevel getSortLevel() {
        System.out.println("ULOppo getSortLevel");
        // Places this module at the third sort level; the line above prints to standard output.
        return sortLoopLevel.levelThird;
    }


    /* 生命周期相关函数  */

    @Override
    public void onCreate() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onPayResult(ULModuleBaseSdk.payState ps) {

    }

    @Override
    public void onExitGameResult(ULModuleBaseSdk.exitState st) {

    }


    /**
     * Holds the channel credentials; both fields start null with the no-argument constructor until
     * the setters run.
     */
    class User {
        private String token;
        private String ssoid;

        public User() {
        }

        public User(String token, String ssoid) {
            this.token = token;
            this.ssoid = ssoid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSsoid() {
            return ssoid;
        }

        public void setSsoid(String ssoid) {
            this.ssoid = ssoid;
        }
    }

    private void savePayCacheInfo(Activity activity, final String cpOrderNumber, final String payParam) {
        // Stores one pending order under its order number in the PAY_SHARED_NAME store.
        ULSharedInfo.getInstance().putString(activity, PAY_SHARED_NAME, cpOrderNumber, payParam);
    }

    private String getPayCacheInfo(Activity activity, String cpOrderNumber) {
        // Returns an empty string when the order is not cached, the same value that checkPayResult
        // treats as gone.
        return ULSharedInfo.getInstance().getString(activity, PAY_SHARED_NAME, cpOrderNumber, "");
    }

    private void removePayCacheInfo(Activity activity, String cpOrderNumber) {
        ULSharedInfo.getInstance().remove(activity, PAY_SHARED_NAME, cpOrderNumber);
    }

    /**
     * 获取所有缓存的支付订单
     *
     * @param activity 当前Activity
     * @return 订单号到支付参数的映射
     */
    private Map<String, String> getAllPayCacheInfo(Activity activity) {
        // The cast is unchecked; the store must hold only string values for checkPayResult's loop
        // to read them.
        return (Map<String, String>) ULSharedInfo.getInstance().getAll(activity, PAY_SHARED_NAME);
    }


}
