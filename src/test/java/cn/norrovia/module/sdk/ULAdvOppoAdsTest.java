/*
 * Robolectric tests for the Oppo ad module, driven by game commands. Each test starts the splash
 * or the game activity and sends JSON showAdv or closeAdv commands. It then checks the per-advType
 * list of ad states, the sound commands, the close results and the template views added to the
 * activity. The stub MobAdManager's static flags decide the outcome of the next load or show, and
 * the stub resets each flag once it is used, so a test sets a flag just before the load or show it
 * targets. config overrides keys after the config is loaded and before any activity starts;
 * idleFor moves the main looper's clock forward so posted answers and delayed reloads run.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.GameTestBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.heytap.msp.mobad.api.MobAdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ULAdvOppoAdsTest extends GameTestBase {
    /**
     * advType is pasted into the JSON without escaping, so it must not contain a quote; userData
     * is always "u".
     */
    private static String show(String advType) {
        return "{\"cmd\":\"/c/showAdv\",\"advType\":\"" + advType + "\",\"userData\":\"u\"}";
    }

    /**
     * Runs every main-looper task that falls due within the given time, moving the looper's clock
     * forward, so delayed reloads are reached without waiting in real time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Loads the config, then lets a test change it before anything starts. */
    private static void config(String key, String json) {
        NorroViaManager.init(RuntimeEnvironment.getApplication());
        // Json.parse takes JSON text, so a string value needs its own quotes: "\"\"" sets an empty
        // string, while "1" sets a number.
        ULTool.getMergeJsonObjectByCopAndConfig().set(key, Json.parse(json));
    }

    @Test
    public void startShowsTheSplashThenOpensTheGameWhoseAdsInitialise() throws Exception {
        // startApp is expected to pass through the splash first, so the splash states are already
        // complete when the game activity is returned.
        Activity game = startApp();
        assertTrue(game instanceof ExampleGameActivity);
        assertEquals("[show, success, close]", states("splash"));
        // The idle lets the game's posted ad load answer before the show; without it the video
        // would still be loading, as videoSkipsWhileLoading expects.
        idle();
        send(show("video"));
        assertEquals("[show, success, close]", states("video"));
    }

    @Test
    public void rewardVideoSucceedsOnlyWhenPlayedToTheReward() {
        startGame();
        send(show("video"));
        assertEquals("[show, success, close]", states("video"));
        // One played video pauses the game sound once and resumes it once.
        assertEquals(1, count("/c/pauseSound"));
        assertEquals(1, count("/c/resumeSound"));

        // Right after a show the next video is not loaded yet, so this show is skipped as not
        // ready instead of waiting.
        send(show("video"));
        assertEquals("[show, success, close, skip:adv not ready]", states("video"));
        idleFor(100);
        // The 100 ms above ran the reload, so this show finds a ready video; the cut flag then
        // ends it early, giving a play failure that still closes.
        MobAdManager.nextShowCut = true;
        send(show("video"));
        assertEquals("[show, success, close, skip:adv not ready, show, fail:" + ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG + ", close]",
                states("video"));
    }

    @Test
    public void videoSkipsWhileLoading() {
        // Only create() is run, and onJsonAPI is called directly, so the show arrives before the
        // posted load has answered and is skipped as loading.
        Robolectric.buildActivity(ExampleGameActivity.class).create();
        NorroViaManager.onJsonAPI(show("video"));
        assertEquals("[skip:adv is loading]", states("video"));
        idle();
        send(show("video"));
        assertEquals("[skip:adv is loading, show, success, close]", states("video"));
    }

    @Test
    public void adsSkipWhenTheSdkFailsToInitialise() {
        // An empty app id makes the stub's init call onFailed, so every ad type below skips with
        // "adv not init".
        config("s_sdk_adv_oppo_app_id", "\"\"");
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        send(show("video"));
        send(show("interVideo"));
        send(show("template"));
        assertEquals("[skip:adv not init]", states("video"));
        assertEquals("[skip:adv not init]", states("interVideo"));
        assertEquals("[skip:adv not init]", states("template"));
        // There is no assertion after this point: the test only requires that closing an unshown
        // template and then destroying the game throw nothing when init has failed.
        send("{\"cmd\":\"/c/closeAdv\",\"advType\":\"template\",\"userData\":\"u\"}");
        game.destroy();
        idle();
    }

    @Test
    public void failedLoadKeepsItsMessageAndReloadsAfterFiveSecondsPerFailure() {
        // The first load captures code 5 and fails; the skip keeps that load's code and message.
        MobAdManager.nextLoadError = 5;
        startGame();
        send(show("video"));
        assertEquals("[skip:errCode=5;errMsg=no ad for video_pos_1]", states("video"));
        // Worked timing: the first failure schedules a retry at 5 s, which captures code 6 and
        // fails, so the next retry comes 10 s later, at 15 s. At 14 s the show still skips with
        // code 6, and one more second reaches the load that succeeds.
        MobAdManager.nextLoadError = 6;
        idleFor(5000);
        idleFor(9000);
        // Clearing the messages drops the earlier results, so the states asserted next hold only
        // this show.
        messages.clear();
        send(show("video"));
        assertEquals("[skip:errCode=6;errMsg=no ad for video_pos_1]", states("video"));
        idleFor(1000);
        messages.clear();
        send(show("video"));
        assertEquals("[show, success, close]", states("video"));
    }

    @Test
    public void lostVideoLoadIsRetriedAfterTheTimeout() throws Exception {
        config("i_sdk_adv_oppo_video_timeout", "1");
        // A -1 load is never answered by the stub, so only the module's timeout can start another
        // load; that load succeeds because building the lost load already reset the flag to 0.
        MobAdManager.nextLoadError = -1;
        startGame();
        waitAndIdle(1500);
        send(show("video"));
        assertEquals("[show, success, close]", states("video"));
    }

    @Test
    public void interstitialVideoReportsOneClickAndReloadsAfterClose() {
        startGame();
        // The stub clicks twice during the show, yet one click is expected: the module reports a
        // single click per show.
        MobAdManager.nextShowClicks = 2;
        send(show("interVideo"));
        assertEquals("[show, success, click, close]", states("interVideo"));
        // The cut makes the stub report onAdFailed with "play failed", which reaches the game as a
        // skip, not a fail.
        MobAdManager.nextShowCut = true;
        send(show("interVideo"));
        assertEquals("[show, success, click, close, skip:play failed]", states("interVideo"));
        // The next load fails with code 7; after 5 s the retry loads normally, because the failed
        // load reset the flag.
        MobAdManager.nextLoadError = 7;
        idle();
        idleFor(5000);
        send(show("interVideo"));
        assertEquals("[show, success, click, close, skip:play failed, show, success, close]", states("interVideo"));
    }

    @Test
    public void templateShowsCentredWithBackdropClicksOnceAndCloses() {
        Activity game = startGame();
        send(show("template"));
        View adView = findTemplate(game);
        FrameLayout container = (FrameLayout) adView.getParent();
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertTrue(container.isClickable());
        ViewGroup content = (ViewGroup) adView;
        // Child 0 is clicked twice, yet only one click is expected; clicking child 1 then closes
        // the ad, which empties the container and clears its clickable backdrop.
        content.getChildAt(0).performClick();
        content.getChildAt(0).performClick();
        content.getChildAt(1).performClick();
        idle();
        assertEquals("[show, success, click, close]", states("template"));
        assertEquals(0, container.getChildCount());
        assertTrue(!container.isClickable());

        send(show("template"));
        // A closeAdv sent while a template is showing answers code 1 and ends the show with a
        // close.
        send("{\"cmd\":\"/c/closeAdv\",\"advType\":\"template\",\"userData\":\"u\"}");
        assertEquals(1, last("/c/closeAdvResult").getInt("code", 0));
        assertEquals("[show, success, click, close, show, success, close]", states("template"));
        assertTrue(!container.isClickable());
    }

    @Test
    public void templatePositionPrefersItsOwnEntryAndFallsBackToCentre() {
        // The entry keyed by the position id is used over "*". Left and right together give centre
        // gravity, and the offsets are fractions of the screen: 0.5 of the width as left margin
        // and 0.25 of the height as top margin, such as 540 on a screen 1080 pixels wide.
        config("o_sdk_adv_oppo_template_ad_position", "{\"template_pos_1\":{\"position\":[\"left\",\"right\"],"
                + "\"offset\":[0.5,0.25,0,0]},\"*\":{\"position\":[\"bottom\"]}}");
        Activity game = startGame();
        send(show("template"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findTemplate(game).getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(ULTool.getScreenWidth(game) / 2, params.leftMargin);
        assertEquals(ULTool.getScreenHeight(game) / 4, params.topMargin);
    }

    @Test
    public void templateAtAnEdgeHasNoBackdrop() {
        // Even with an offset of 0.5, a template at the bottom edge gets a left margin of 0 and a
        // container that is not clickable.
        config("o_sdk_adv_oppo_template_ad_position", "{\"*\":{\"position\":[\"bottom\"],\"offset\":[0.5]}}");
        Activity game = startGame();
        send(show("template"));
        View adView = findTemplate(game);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals(0, ((FrameLayout.LayoutParams) adView.getLayoutParams()).leftMargin);
        assertTrue(!((View) adView.getParent()).isClickable());
    }

    /**
     * Returns the first child of the first content child that has any children, which is the
     * template view inside its container, or null if there is none. Every content child is cast to
     * ViewGroup, so any other kind of view there would throw.
     */
    private static View findTemplate(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) content.getChildAt(i);
            if (child.getChildCount() > 0) {
                return child.getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void splashFailureOrMissingInitSkipsIntoTheGame() throws Exception {
        MobAdManager.nextLoadError = 3;
        assertTrue(startApp() instanceof ExampleGameActivity);
        // The splash failure message joins code and message with a space, unlike the semicolon
        // used for the video.
        assertEquals("[skip:errCode=3 errMsg=no ad for splash_pos_1]", states("splash"));
    }

    @Test
    public void splashWithoutInitSkipsIntoTheGame() throws Exception {
        config("s_sdk_adv_oppo_app_id", "\"\"");
        assertTrue(startApp() instanceof ExampleGameActivity);
        assertEquals("[skip:sdk未初始化，或初始化失败]", states("splash"));
    }

    @Test
    public void splashDismissedWhilePausedJumpsOnResume() {
        // The ad answers while the splash is paused, so the close is recorded but the jump to the
        // game waits until the splash resumes and then finishes it.
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).create().start().resume();
        splash.pause();
        idle();
        assertEquals("[show, success, close]", states("splash"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void disposingTheGameDestroysTheSdkAds() {
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        send(show("template"));
        ViewGroup container = (ViewGroup) findTemplate(game.get()).getParent();
        // Destroying the game with a template showing must empty the template's container.
        game.destroy();
        idle();
        assertEquals(0, container.getChildCount());
    }
}
