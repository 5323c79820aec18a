/*
 * Declares the splash screen's lifecycle, touch and result callbacks, which ULSplashActivity calls
 * on each implementer from NorroViaManager.getSplashLifeCycles(); the empty defaults let an
 * implementer override only what it needs.
 */
package cn.norrovia.base.myinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 开屏页生命周期
 */
public interface ULISplashLifeCycle {
    default void onSplashCreate(Bundle savedInstanceState) {
    }

    default void onSplashStart() {
    }

    default void onSplashRestart() {
    }

    default void onSplashResume() {
    }

    default void onSplashPause() {
    }

    default void onSplashStop() {
    }

    default void onSplashDestroy() {
    }

    default void onSplashDispatchTouchEvent(MotionEvent event) {
    }

    default void onSplashActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
