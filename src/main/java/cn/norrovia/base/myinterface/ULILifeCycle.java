/*
 * Declares callbacks named after the game Activity's lifecycle, window and result methods, with
 * the same parameters; none has a default, so an implementer must define all of them.
 */
package cn.norrovia.base.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏 Activity 生命周期
 */
public interface ULILifeCycle {
    void onCreate();

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);
}
