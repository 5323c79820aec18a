package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the example game, which talks to the SDK; every message back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ULEventDispatcher.getInstance().addEventListener("eventJsonRpcCall", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                System.out.println("game <- " + e.data);
            }
        });
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        send("{\"cmd\":\"/c/userLogin\",\"userData\":\"login-1\"}");
        send("{\"cmd\":\"/c/getChannelInfo\"}");
        send("{\"cmd\":\"/c/openPay\",\"payId\":\"gold_60\",\"userData\":\"order-1\"}");
        send("{\"cmd\":\"/c/jumpLeisureSubject\"}");
        send("{\"cmd\":\"/c/exitGame\"}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(String json) {
        System.out.println("game -> " + json);
        NorroViaManager.onJsonAPI(json);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
