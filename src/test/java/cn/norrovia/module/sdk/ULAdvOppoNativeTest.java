/*
 * Robolectric tests for the Oppo native ad module. Shows of the banner, embed, inter, interVideo,
 * textBanner and splash types are sent as commands that carry an advId and a tag. The tests check
 * the nativeData returned to the game, the NativeAdvanceContainer added to the content view,
 * dispatched events, the states of each type and the record log. leaveOut removes a non-native ad
 * object so that the native object of the same type handles the show, and listen collects named
 * events into events. MobAdManager's stub flags select failed, lost or invalid loads, and
 * Thread.sleep is used where a cooldown is waited out.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.GameTestBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class ULAdvOppoNativeTest extends GameTestBase {
    private final List<Object> events = new ArrayList<>();

    /**
     * The tag is "t" plus the advId, so advId 1 carries tag t1, which the record-log check in
     * bannerShowsClicksOnceAndCloses looks for.
     */
    private static String cmd(String cmd, String advType, String advId) {
        return "{\"cmd\":\"" + cmd + "\",\"advType\":\"" + advType + "\",\"advId\":\"" + advId + "\",\"tag\":\"t" + advId + "\"}";
    }

    private void listen(String event) {
        // Each event is stored as "name:data", so an event without data appears as "name:null".
        ULEventDispatcher.getInstance().addEventListener(event, 0, e -> events.add(event + ":" + e.data));
    }

    /** Leaves out an ad object that the shipped config lists before the native one of the same type. */
    private static void leaveOut(Class<?> advClass) {
        NorroViaManager.init(RuntimeEnvironment.getApplication());
        // The class is compared exactly, so subclasses of advClass are kept; init runs first so
        // that the ad objects exist before they are filtered.
        ULAdvManager.getAdvObjects().removeIf(advObject -> advObject.getClass() == advClass);
    }

    private static ViewGroup containerOf(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The search runs from the last child, so the most recently added container is found; null
        // means no native ad is on screen.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof NativeAdvanceContainer) {
                return (ViewGroup) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bannerShowsClicksOnceAndCloses() {
        listen("eventNativeAdRenderClickCallBack");
        listen("eventNativeAdRenderClose");
        Activity game = startGame();
        send(cmd("/c/showAdv", "banner", "1"));
        JsonObject data = last("/c/openNativeAdvResult").get("nativeData").asObject();
        // These values come from the stub's native ad for position native_banner_pos_1.
        assertEquals("Ad native_banner_pos_1", data.getString("title", ""));
        assertEquals("A stand-in ad for native_banner_pos_1", data.getString("desc", ""));
        assertEquals("file:///android_asset/native_banner_pos_1.png", data.getString("url", ""));
        assertEquals("查看广告", data.getString("targetTitle", ""));
        assertNotNull(containerOf(game));

        send("{\"cmd\":\"/c/clickNativeAdv\",\"advType\":\"banner\",\"advId\":\"1\"}");
        // Two click commands give one click state and one click event, and the container is gone
        // after the clicks, before closeAdv is sent.
        send("{\"cmd\":\"/c/clickNativeAdv\",\"advType\":\"banner\",\"advId\":\"1\"}");
        assertNull(containerOf(game));
        send(cmd("/c/closeAdv", "banner", "1"));
        assertEquals("[show, success, close, click, close]", states("banner"));
        assertEquals("[eventNativeAdRenderClickCallBack:null, eventNativeAdRenderClose:banner]", events.toString());
        boolean tagged = false;
        // The click command carries no tag, so finding t1 in a click record shows the tag from the
        // show command is kept with the ad.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULAdvRecord")) {
            tagged |= item.msg.contains("|click|") && item.msg.contains("\"tag\":\"t1\"");
        }
        assertTrue(tagged);
    }

    @Test
    public void aRendererOrAModuleCheckTakesTheDataInsteadOfTheGame() {
        listen("eventNativeAdRender");
        listen("eventShowOppoAdvCallBack");
        startGame();
        // With a listener on eventNativeAdRender for the embed, and isModuleCheck on the inter,
        // the data goes out as events and no openNativeAdvResult is sent; the third event holds
        // the inter ad's title.
        send(cmd("/c/showAdv", "embed", "2"));
        send("{\"cmd\":\"/c/showAdv\",\"advType\":\"inter\",\"advId\":\"3\",\"isModuleCheck\":true}");
        assertNull(last("/c/openNativeAdvResult"));
        assertEquals(3, events.size());
        assertTrue(events.get(2).toString().contains("\"title\":\"Ad native_inter_pos_1\""));
        assertEquals("[show, success, close]", states("embed"));
    }

    @Test
    public void interVideoPlaysInAMediaViewAndReleasesItsBindingOnClose() throws Exception {
        // Without ULAdvOppoInterVideo, the native object plays interVideo; the MediaView is the
        // last child of its container, and a second show straight after the close is skipped in
        // cooldown.
        leaveOut(ULAdvOppoInterVideo.class);
        Activity game = startGame();
        send(cmd("/c/showAdv", "interVideo", "4"));
        ViewGroup container = containerOf(game);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MediaView);
        send(cmd("/c/closeAdv", "interVideo", "4"));
        assertNull(containerOf(game));
        send(cmd("/c/showAdv", "interVideo", "4"));
        assertEquals("[show, success, close, close, skip:in cd]", states("interVideo"));
    }

    @Test
    public void loadFailureOrMissingInitSkips() {
        NorroViaManager.init(RuntimeEnvironment.getApplication());
        // JsonObject.set with a String stores it as a string value, so no JSON quoting is needed
        // here, unlike config in the ads test.
        ULTool.getMergeJsonObjectByCopAndConfig().set("s_sdk_adv_oppo_app_id", "");
        startGame();
        send(cmd("/c/showAdv", "banner", "1"));
        assertEquals("[skip:初始化还未完成,无法展示广告]", states("banner"));
    }

    @Test
    public void loadQueueServesOneAtATimeWithACooldownAndCachesByAdvId() throws Exception {
        startGame();
        // The failed load's skip uses " = " around code and message, a format of its own for
        // native ads.
        MobAdManager.nextLoadError = 9;
        send(cmd("/c/showAdv", "banner", "1"));
        assertEquals("[skip:errCode = 9;errMsg = no ad for native_banner_pos_1]", states("banner"));
        Thread.sleep(2100);
        // Three shows are queued without idling: only one opens, the other two skip in cooldown,
        // and a later show for advId 1 opens again, so the count of opens rises to 2.
        NorroViaManager.onJsonAPI(cmd("/c/showAdv", "banner", "1"));
        NorroViaManager.onJsonAPI(cmd("/c/showAdv", "banner", "2"));
        NorroViaManager.onJsonAPI(cmd("/c/showAdv", "banner", "3"));
        idle();
        assertEquals(1, count("/c/openNativeAdvResult"));
        assertTrue(states("banner").endsWith("skip:in cd, skip:in cd]"));
        send(cmd("/c/showAdv", "banner", "1"));
        assertEquals(2, count("/c/openNativeAdvResult"));

        Thread.sleep(2100);
        // After the cooldown, an invalid ad for the new advId 5 ends the show as "no ad".
        MobAdManager.nextAdInvalid = true;
        send(cmd("/c/showAdv", "banner", "5"));
        assertTrue(states("banner").endsWith("skip:no ad]"));
    }

    @Test
    public void textBannerLoadsEveryTimeAndFailsInsteadOfSkipping() {
        startGame();
        send(cmd("/c/showAdv", "textBanner", "1"));
        // A second textBanner show fails in cooldown rather than skipping, and only one open
        // result is sent.
        send(cmd("/c/showAdv", "textBanner", "1"));
        assertEquals("[show, success, close, fail:in cd]", states("textBanner"));
        assertEquals(1, count("/c/openNativeAdvResult"));
    }

    @Test
    public void disposingTheGameDestroysTheNativeAd() {
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // The load is still pending when the game is destroyed, so no state at all is recorded for
        // the banner.
        NorroViaManager.onJsonAPI(cmd("/c/showAdv", "banner", "1"));
        game.destroy();
        idle();
        assertEquals("[]", states("banner"));
    }

    private static ActivityController<ULSplashActivity> nativeSplash(String orientation) {
        // The orientation is set before create(), so the splash layout reads it; the controller is
        // only created, not resumed.
        leaveOut(ULAdvOppoSplash.class);
        ULTool.getMergeJsonObjectByCopAndConfig().set("screen_orientation", orientation);
        return Robolectric.buildActivity(ULSplashActivity.class).create();
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(CPResourceUtil.getId(activity, id));
    }

    @Test
    public void nativeSplashCountsDownFromFiveThenJumps() throws Exception {
        Activity splash = nativeSplash("portrait").get();
        idle();
        assertEquals("splash", last("/c/openNativeAdvResult").getString("advType", ""));
        assertEquals(View.VISIBLE, find(splash, "ul_native_content_layout").getVisibility());
        assertEquals("Ad native_splash_pos_1", ((TextView) find(splash, "ul_native_title")).getText().toString());
        // The countdown starts at 5 s and shows 4s after 1.3 s. The loop waits at most 20 × 500 ms
        // = 10 s for the splash to finish, and then expects 0s and the next activity started.
        waitAndIdle(1300);
        assertEquals("4s", ((TextView) find(splash, "ul_native_time_text")).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            waitAndIdle(500);
        }
        assertEquals("0s", ((TextView) find(splash, "ul_native_time_text")).getText().toString());
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nativeSplashSkipJumpsAfterHalfASecond() throws Exception {
        Activity splash = nativeSplash("landscape").get();
        idle();
        View title = find(splash, "ul_native_title");
        // In landscape the title is placed to the right of another view, which shows up as a
        // non-zero RIGHT_OF rule.
        assertTrue(((RelativeLayout.LayoutParams) title.getLayoutParams()).getRule(RelativeLayout.RIGHT_OF) != 0);
        find(splash, "ul_native_skip_text").performClick();
        // After the skip click nothing has started at 200 ms, but the next activity has started by
        // 1.2 s.
        waitAndIdle(200);
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitAndIdle(1000);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nativeSplashWithoutAnAnswerInThreeSecondsSkipsAndIgnoresALateOne() throws Exception {
        Activity splash = nativeSplash("portrait").get();
        // The splash is not idled first, so its load answer is still queued when the three-second
        // limit passes; the expected skip and the missing open result show that the late answer is
        // dropped.
        waitAndIdle(3500);
        assertEquals("[skip:request time is too lang]", states("splash"));
        assertNull(last("/c/openNativeAdvResult"));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nativeSplashReleasedBeforeTheTimeoutStillSkips() throws Exception {
        MobAdManager.nextLoadError = -1;
        // The lost load never answers, and destroying the splash at once still lets the timeout
        // record the skip.
        nativeSplash("portrait").destroy();
        waitAndIdle(3500);
        assertEquals("[skip:request time is too lang]", states("splash"));
    }
}
