/*
 * Interstitial video imitation: loads answer through MobAdManager.Load, and a show posts one task
 * that reports either failure 40001 or show, clicks, completion and close.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): an interstitial video. A show plays the whole video at once.
 */
public class InterstitialVideoAd {
    private final String posId;
    private IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Context context, String posId, IInterstitialVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        new MobAdManager.Load() {
            @Override
            protected void onSuccess() {
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            protected void onFailed(int error) {
                if (listener != null) {
                    listener.onAdFailed(error, "no ad for " + posId);
                }
            }
        };
    }

    public void showAd() {
        final int clicks = MobAdManager.takeShowClicks();
        final boolean cut = MobAdManager.takeShowCut();
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (cut) {
                    listener.onAdFailed(40001, "play failed");
                    return;
                }
                listener.onAdShow();
                for (int i = 0; i < clicks; i++) {
                    listener.onAdClick();
                }
                listener.onVideoPlayComplete();
                listener.onAdClose();
            }
        });
    }

    public void destroyAd() {
        listener = null;
    }
}
