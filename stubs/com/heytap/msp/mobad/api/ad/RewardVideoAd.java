package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/**
 * Stand-in for the Heytap ad SDK (an ad service): a reward video. A show plays the whole video at once.
 */
public class RewardVideoAd {
    private final String posId;
    private IRewardVideoAdListener listener;
    private boolean ready = false;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * params is ignored here, so no fetch timeout applies, unlike the SDK.
     */
    public void loadAd(RewardVideoAdParams params) {
        new MobAdManager.Load() {
            @Override
            protected void onSuccess() {
                if (listener != null) {
                    ready = true;
                    listener.onAdSuccess();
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

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        final int clicks = MobAdManager.takeShowClicks();
        final boolean cut = MobAdManager.takeShowCut();
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                for (int i = 0; i < clicks; i++) {
                    listener.onAdClick(System.currentTimeMillis());
                }
                if (!cut) {
                    listener.onReward();
                    listener.onVideoPlayComplete();
                }
                listener.onVideoPlayClose(cut ? 1000 : 15000);
            }
        });
    }

    public String getRewardScene() {
        return posId;
    }

    public void destroyAd() {
        listener = null;
    }
}
