package com.nearme.game.sdk.callback;

/**
 * Stand-in for the OPPO game-center SDK (a sign-in and billing service): result callback.
 */
public interface ApiCallback {
    void onSuccess(String msg);

    void onFailure(String msg, int code);
}
