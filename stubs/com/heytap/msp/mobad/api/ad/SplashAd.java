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

    /**
     * The activity and params go unused here, so nothing is drawn, while the SDK shows the splash
     * in that activity.
     */
    public SplashAd(Activity activity, final String posId, ISplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        new MobAdManager.Load() {
            @Override
            protected void onSuccess() {
                if (SplashAd.this.listener != null) {
                    SplashAd.this.listener.onAdShow();
                    SplashAd.this.listener.onAdDismissed();
                }
            }

            @Override
            protected void onFailed(int error) {
                if (SplashAd.this.listener != null) {
                    SplashAd.this.listener.onAdFailed(error, "no ad for " + posId);
                }
            }
        };
    }

    public void destroyAd() {
        listener = null;
    }
}
