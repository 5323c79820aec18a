package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): interstitial video events.
 */
public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdFailed(String msg);

    void onAdFailed(int errorCode, String msg);

    void onAdShow();

    void onAdClick();

    void onVideoPlayComplete();

    void onAdClose();
}
