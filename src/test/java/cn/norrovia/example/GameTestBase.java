package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        ULEventDispatcher.getInstance().addEventListener("eventJsonRpcCall", 0,
                e -> messages.add((JsonObject) e.data));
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background timer, then runs what it posted. */
    protected static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** The data of the last message with this cmd, or null. */
    protected JsonObject last(String cmd) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (cmd.equals(messages.get(i).get("cmd").asString())) {
                return messages.get(i).get("data").asObject();
            }
        }
        return null;
    }

    protected int count(String cmd) {
        int n = 0;
        for (JsonObject message : messages) {
            n += cmd.equals(message.get("cmd").asString()) ? 1 : 0;
        }
        return n;
    }
}
