package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/**
 * Stand-in for the Heytap ad SDK (an ad service): a splash ad. It loads at once, shows, then is dismissed.
 */
public class SplashAd {
    private ISplashAdListener listener;

    public SplashAd(Activity activity, final String posId, ISplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        final int error = MobAdManager.takeLoadError();
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (SplashAd.this.listener == null) {
                    return;
                }
                if (error != 0) {
                    SplashAd.this.listener.onAdFailed(error, "no ad for " + posId);
                    return;
                }
                SplashAd.this.listener.onAdShow();
                SplashAd.this.listener.onAdDismissed();
            }
        });
    }

    public void destroyAd() {
        listener = null;
    }
}
