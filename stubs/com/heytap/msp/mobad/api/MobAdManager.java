package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;

/**
 * Stand-in for the Heytap ad SDK, an ad service that is not rebuilt here: its init, and the outcome of the
 * stand-in ads' next load or show, which only a test sets. Loads answer success on the main looper.
 */
public class MobAdManager {
    /** The next load fails with this code (0: it succeeds; below 0: the answer is lost). */
    public static int nextLoadError = 0;
    /** The next native load answers an invalid ad. */
    public static boolean nextAdInvalid = false;
    /** The next show is clicked this many times. */
    public static int nextShowClicks = 0;
    /** The next show ends early: a video is closed before its reward, an interstitial or a render fails. */
    public static boolean nextShowCut = false;

    private static final MobAdManager instance = new MobAdManager();

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, IInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onFailed("app id is empty");
        } else {
            listener.onSuccess();
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * One load: made with the test's setting for the next load, answered when posted; a lost load gets no answer.
     */
    public abstract static class Load implements Runnable {
        private final int error = nextLoadError;

        protected Load() {
            nextLoadError = 0;
            post(this);
        }

        @Override
        public void run() {
            if (error == 0) {
                onSuccess();
            } else if (error > 0) {
                onFailed(error);
            }
        }

        protected abstract void onSuccess();

        protected abstract void onFailed(int error);
    }

    public static boolean takeAdInvalid() {
        boolean invalid = nextAdInvalid;
        nextAdInvalid = false;
        return invalid;
    }

    public static int takeShowClicks() {
        int clicks = nextShowClicks;
        nextShowClicks = 0;
        return clicks;
    }

    public static boolean takeShowCut() {
        boolean cut = nextShowCut;
        nextShowCut = false;
        return cut;
    }
}
