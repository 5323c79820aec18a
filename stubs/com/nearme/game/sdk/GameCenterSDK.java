package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.UUID;

/**
 * Stand-in for the OPPO game-center SDK, a sign-in and billing service that is not rebuilt here.
 * Login succeeds with a new session; billing answers unpaid unless a test sets another outcome.
 */
public class GameCenterSDK {
    /** Failure code of pay and pay checks; a test may set PAID or 1004 (cancelled). */
    public static int payCode = 1010;
    public static final int PAID = 0;
    /** A test may set a failure code for login or verified info; 0 is success. */
    public static int loginCode = 0;
    public static int verifiedCode = 0;

    /** Times the leisure subject was opened. */
    public static int leisureJumps = 0;

    private static final GameCenterSDK instance = new GameCenterSDK();
    private String token;
    private String ssoid;

    /**
     * Empty here, so login works without init; the game-center SDK sets itself up here with the
     * secret.
     */
    public static void init(String appSecret, Context context) {
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /**
     * Answers before returning here; the game-center SDK answers only after its sign-in finishes.
     */
    public void doLogin(Context context, ApiCallback callback) {
        if (loginCode != 0) {
            callback.onFailure("login failed", loginCode);
            return;
        }
        token = UUID.randomUUID().toString();
        ssoid = String.valueOf(Math.abs(token.hashCode()));
        callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", 1001);
        } else {
            callback.onSuccess("{\"token\":\"" + token + "\",\"ssoid\":\"" + ssoid + "\"}");
        }
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (param.getToken() != null && param.getToken().equals(token)) {
            callback.onSuccess("{\"ssoid\":\"" + ssoid + "\"}");
        } else {
            callback.onFailure("bad token", 1002);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        callback.onSuccess("");
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        if (verifiedCode != 0) {
            callback.onFailure("not verified", verifiedCode);
        } else {
            callback.onSuccess("18");
        }
    }

    /**
     * The pay page answers later, on the main thread.
     */
    public void doSinglePay(Context context, final PayInfo payInfo, final SinglePayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkPayResult(payInfo.toString(), callback);
            }
        });
    }

    public void checkPayResult(String order, ApiCallback callback) {
        if (payCode == PAID) {
            callback.onSuccess(order);
        } else {
            callback.onFailure("unpaid", payCode);
        }
    }

    public void getNewestVersionCode(ApiCallback callback) {
        callback.onFailure("no version service", 1003);
    }

    public void jumpLeisureSubject() {
        leisureJumps++;
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }
}
