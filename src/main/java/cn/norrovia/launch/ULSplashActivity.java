/*
 * Splash Activity: calls NorroViaManager.init, forwards each lifecycle, touch and result callback
 * to every splash lifecycle listener, and shows the splash ad if an ad object exists. calcCanJump
 * opens the game Activity named by config s_sdk_game_activity and finishes the splash, at most
 * once per process; with no splash ad it jumps straight from onCreate. The static flags paused and
 * splashShown let onResume jump when the user comes back after leaving a shown ad.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 开屏页：展示开屏广告，之后进入游戏 Activity（配置 s_sdk_game_activity）
 */
public class ULSplashActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy; calcCanJump does nothing while it is null, and
     * ULAdvOppo uses it as the sdk init context.
     */
    public static Activity splashActivity;
    private static boolean paused = false;
    private static boolean splashShown = false;
    /**
     * Static and never reset, so once true it blocks every later jump, even from a new splash
     * Activity.
     */
    private static boolean jumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        NorroViaManager.init(this);
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashCreate(savedInstanceState);
        }
        ULAdvObjectBase splash = ULAdvManager.getAdvObject(ULAdvManager.typeExp.splash.name());
        // No splash ad object means nothing to wait for, so the game opens at once.
        if (splash == null) {
            calcCanJump(true);
        } else {
            splash.showAdv(new JsonObject());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashResume();
        }
        // 广告展示后离开（如点击广告），返回时进入游戏
        if (paused && splashShown) {
            calcCanJump(true);
        }
        // On the first resume paused is still false, so a shown ad only jumps once the Activity
        // has paused and come back.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before notifying listeners, so isPaused already reads true inside onSplashPause.
        paused = true;
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners run before splashActivity is cleared, so they can still reach the Activity.
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashDestroy();
        }
        splashActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ULISplashLifeCycle lifeCycle : NorroViaManager.getSplashLifeCycles()) {
            lifeCycle.onSplashActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True from onPause until the following onResume.
     */
    public static boolean isPaused() {
        return paused;
    }

    /**
     * Callers mark here that the splash ad has shown; onResume then treats the next return as the
     * end of the ad.
     */
    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    /**
     * 进入游戏 Activity（只进入一次）
     */
    public static void calcCanJump(boolean canJump) {
        // Returns on canJump false, on a jump already made, or with no live splash Activity, so
        // several ad callbacks open the game only once.
        if (!canJump || jumped || splashActivity == null) {
            return;
        }
        jumped = true;
        Intent intent = new Intent();
        // setClassName with a Context targets the named class inside this app's package.
        intent.setClassName(splashActivity, ULTool.getMergeJsonConfigString("s_sdk_game_activity", ""));
        splashActivity.startActivity(intent);
        // Finishing leads to onDestroy, which clears splashActivity.
        splashActivity.finish();
    }
}
