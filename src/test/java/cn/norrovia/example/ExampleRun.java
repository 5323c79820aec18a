/*
 * Runs one scripted session: starts the app through ULSplashActivity, then sends the game's JSON
 * commands one by one to NorroViaManager.onJsonAPI, printing each command and every
 * eventJsonRpcCall message the SDK sends back. It asserts nothing; its output shows the order of
 * replies.
 */
package cn.norrovia.example;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import org.junit.Test;

/**
 * The start: Robolectric hosts the app from its launcher; the example game talks to the SDK, and every message
 * back is printed.
 */
public class ExampleRun extends GameTestBase {
    @Test
    public void run() throws Exception {
        // Same priority 0 as GameTestBase's recorder, added in its Before method earlier, so each
        // message is recorded first and printed after.
        ULEventDispatcher.getInstance().addEventListener("eventJsonRpcCall", 0, e -> System.out.println("game <- " + e.data));
        System.out.println("host: launch ULSplashActivity");
        // startApp returns the Activity the splash started, or null if it started none.
        System.out.println("host: opened " + startApp().getClass().getName());
        // Runs anything the start posted to the main looper before the first command.
        idle();
        play("{\"cmd\":\"/c/userLogin\",\"userData\":\"login-1\"}");
        play("{\"cmd\":\"/c/getChannelInfo\"}");
        play("{\"cmd\":\"/c/setVersion\",\"version\":\"1.0.0\"}");
        play("{\"cmd\":\"/c/showAdv\",\"advType\":\"video\",\"userData\":\"video-1\"}");
        play("{\"cmd\":\"/c/showAdv\",\"advType\":\"interVideo\",\"userData\":\"inter-1\"}");
        play("{\"cmd\":\"/c/showAdv\",\"advType\":\"template\",\"userData\":\"template-1\"}");
        play("{\"cmd\":\"/c/closeAdv\",\"advType\":\"template\",\"userData\":\"template-1\"}");
        play("{\"cmd\":\"/c/showAdv\",\"advType\":\"banner\",\"advId\":\"1\",\"tag\":\"home\",\"userData\":\"banner-1\"}");
        play("{\"cmd\":\"/c/clickNativeAdv\",\"advType\":\"banner\",\"advId\":\"1\"}");
        play("{\"cmd\":\"/c/closeAdv\",\"advType\":\"banner\",\"advId\":\"1\",\"userData\":\"banner-1\"}");
        play("{\"cmd\":\"/c/openPay\",\"payId\":\"gold_60\",\"userData\":\"order-1\"}");
        play("{\"cmd\":\"/c/jumpLeisureSubject\"}");
        play("{\"cmd\":\"/c/exitGame\"}");
        // A longer final wait lets replies to exitGame and pending timers arrive before the test
        // ends.
        waitAndIdle(300);
    }

    private void play(String json) throws Exception {
        System.out.println("game -> " + json);
        NorroViaManager.onJsonAPI(json);
        // Each command gets 200 ms for background timers to fire, then the main looper runs what
        // they posted.
        waitAndIdle(200);
    }
}
