package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of a test: starts the game activity and records every message the SDK sends back.
 */
@RunWith(IsolatedRunner.class)
public abstract class GameTestBase {
    protected final List<JsonObject> messages = new ArrayList<>();

    @Before
    public void listen() {
        // Added before every test; the dispatcher singleton keeps listeners from earlier tests in
        // the same process.
        ULEventDispatcher.getInstance().addEventListener("eventJsonRpcCall", 0,
                e -> messages.add((JsonObject) e.data));
    }

    /** The host's part of a start: the launcher, then the activity it opens. */
    @SuppressWarnings("unchecked")
    protected Activity startApp() throws Exception {
        // setup drives the splash through create, start and resume.
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        // Runs main-looper tasks that may start the game activity.
        idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // A finished splash is driven to destroy so its hooks run and splashActivity is cleared.
        if (splash.get().isFinishing()) {
            splash.pause().stop().destroy();
        }
        // Null when the splash started nothing, for example while a splash ad is still showing.
        return next == null ? null : Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    protected Activity startGame() {
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        idle();
        return game;
    }

    protected void send(String json) {
        NorroViaManager.onJsonAPI(json);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper; tasks the timer thread has not posted yet are
        // not run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background timer, then runs what it posted. */
    protected static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** The data of the last message with this cmd, or null. */
    protected JsonObject last(String cmd) {
        // Searched newest first. Every message must have a string cmd and an object data.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (cmd.equals(messages.get(i).get("cmd").asString())) {
                return messages.get(i).get("data").asObject();
            }
        }
        return null;
    }

    /** The states of /c/showAdvResult for one ad type, in order; a skip or a fail carries its msg. */
    protected String states(String advType) {
        List<String> states = new ArrayList<>();
        for (JsonObject message : messages) {
            JsonObject data = message.get("data").asObject();
            if (message.get("cmd").asString().equals("/c/showAdvResult") && advType.equals(data.getString("advType", ""))) {
                String state = data.getString("state", "");
                // A fail whose msg is m is listed as "fail:m"; other states are listed by name
                // only.
                states.add(state.equals("skip") || state.equals("fail") ? state + ":" + data.getString("msg", "") : state);
            }
        }
        return states.toString();
    }

    protected int count(String cmd) {
        int n = 0;
        for (JsonObject message : messages) {
            n += cmd.equals(message.get("cmd").asString()) ? 1 : 0;
        }
        return n;
    }
}
