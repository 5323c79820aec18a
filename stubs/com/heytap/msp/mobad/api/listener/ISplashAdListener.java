package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): splash events.
 */
public interface ISplashAdListener {
    void onAdShow();

    void onAdShow(String info);

    void onAdFailed(String errMsg);

    void onAdFailed(int errCode, String errMsg);

    void onAdClick();

    void onAdDismissed();
}
