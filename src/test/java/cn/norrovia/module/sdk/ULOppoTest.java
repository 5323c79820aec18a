/*
 * Robolectric tests for the Oppo game-centre module: login, the real-name check, pay, exit,
 * channel info, leisure jumps and disposal. They are driven by JSON commands and by events on
 * ULEventDispatcher. Static fields of the GameCenterSDK stub (loginCode, verifiedCode, payCode)
 * set the outcome the stub gives. Each result is read from the last message of its command, and
 * ShadowToast and ShadowAlertDialog expose the toasts and the force-login dialog.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.GameTestBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.nearme.game.sdk.GameCenterSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ULOppoTest extends GameTestBase {
    private static final String LOGIN = "{\"cmd\":\"/c/userLogin\",\"userData\":\"u1\"}";

    private static String pay(String payId) {
        // userData is always d1; the concurrency test replaces it to tell two orders apart.
        return "{\"cmd\":\"/c/openPay\",\"payId\":\"" + payId + "\",\"userData\":\"d1\"}";
    }

    private int lastPayCode() {
        // last gives null when no payResult exists yet, so this must only be called after a pay
        // has answered.
        return last("/c/payResult").getInt("code", -1);
    }

    @Test
    public void loginRunsAtInitAndOnTheGamesCall() {
        List<Object> callbacks = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventOnUserLoginCallback", 0, e -> callbacks.add(e.data));
        startGame();
        // The login at init runs the real-name check and fires the login event, but sends no
        // userLoginResult; only the game's own login command does.
        assertEquals("succ", last("/c/checkRealNameResult").getString("result", ""));
        assertEquals(1, callbacks.size());
        assertNull(last("/c/userLoginResult"));

        send(LOGIN);
        JsonObject result = last("/c/userLoginResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("u1", result.getString("userData", ""));
        assertFalse(NorroViaManager.getChannelUserId().isEmpty());
        // The openId returned to the game is the channel user id stored by the manager.
        assertEquals(NorroViaManager.getChannelUserId(), result.get("loginData").asObject().getString("openId", ""));
        assertEquals(2, callbacks.size());
    }

    @Test
    public void failedLoginToastsAndForceLoginRetriesOrExits() {
        GameCenterSDK.loginCode = 1;
        Activity game = startGame();
        // Without force login, a failed login only shows a toast and no dialog.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ULTool.getMergeJsonObjectByCopAndConfig().set("i_sdk_common_force_login", 1);
        send(LOGIN);
        // The code is set back to success before the retry button is pressed, so the retried login
        // answers code 1.
        GameCenterSDK.loginCode = 0;
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, last("/c/userLoginResult").getInt("code", 0));

        GameCenterSDK.loginCode = 1;
        send(LOGIN);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void realNameResultFollowsTheVerifiedCode() {
        // verifiedCode 1012 gives "skip", 1013 gives "fail", and the default stub code gives
        // "succ", as loginRunsAtInitAndOnTheGamesCall expects.
        GameCenterSDK.verifiedCode = 1012;
        startGame();
        assertEquals("skip", last("/c/checkRealNameResult").getString("result", ""));
        GameCenterSDK.verifiedCode = 1013;
        send(LOGIN);
        assertEquals("fail", last("/c/checkRealNameResult").getString("result", ""));
    }

    @Test
    public void payAnswersPaidUnpaidAndCancelled() {
        startGame();
        List<Object> failures = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventOpenOppoPayCallBack", 0, e -> failures.add(e.data));
        send(pay("gold_60"));
        // With the default payCode the pay answers 0 and fires eventOpenOppoPayCallBack once; code
        // 1004 answers 2 and fires no further event.
        assertEquals(0, lastPayCode());
        assertEquals(1, failures.size());

        GameCenterSDK.payCode = GameCenterSDK.PAID;
        send(pay("gold_300"));
        assertEquals(1, lastPayCode());
        assertEquals("gold_300", last("/c/payResult").getString("payId", ""));
        assertEquals("d1", last("/c/payResult").getString("userData", ""));

        GameCenterSDK.payCode = 1004;
        send(pay("gold_60"));
        assertEquals(2, lastPayCode());
        assertEquals(1, failures.size());
    }

    @Test
    public void secondPayWhileOneIsUnderWayIsCancelled() {
        startGame();
        GameCenterSDK.payCode = GameCenterSDK.PAID;
        // Both pays are started before any idle, so the second is refused while the first is under
        // way. The cancellation is the second-last message, and the first pay's result is the
        // last.
        NorroViaManager.onJsonAPI(pay("gold_60").replace("d1", "ord-D"));
        NorroViaManager.onJsonAPI(pay("gold_300").replace("d1", "ord-E"));
        idle();
        JsonObject cancelled = messages.get(messages.size() - 2).get("data").asObject();
        assertEquals(2, cancelled.getInt("code", -1));
        assertEquals("ord-E", cancelled.getString("userData", ""));
        assertEquals(1, lastPayCode());
        assertEquals("gold_60", last("/c/payResult").getString("payId", ""));
        assertEquals("ord-D", last("/c/payResult").getString("userData", ""));
        assertTrue(ShadowToast.showedToast("已有支付请求进行中"));
    }

    @Test
    public void payFailsOnUnknownProductOrBadPrice() {
        startGame();
        GameCenterSDK.payCode = GameCenterSDK.PAID;
        // An unknown payId answers 0 with a toast, and so does a price with a decimal point such
        // as "6.5", while gold_60's "600" pays normally.
        send(pay("nothing"));
        assertEquals(0, lastPayCode());
        assertEquals("商品配置不存在", ShadowToast.getTextOfLatestToast());

        ULTool.getMergeJsonObjectByCopAndConfig().get("o_sdk_pay_channel_info").asObject()
                .set("half", Json.parse("{\"price\":\"6.5\",\"proName\":\"half\"}"));
        send(pay("half"));
        assertEquals(0, lastPayCode());
        assertEquals("获取商品价格错误", ShadowToast.getTextOfLatestToast());
        send(pay("gold_60"));
        assertEquals(1, lastPayCode());
    }

    @Test
    public void payEventsOpenThePay() {
        startGame();
        GameCenterSDK.payCode = GameCenterSDK.PAID;
        // eventShowChannelPay and eventOpenOppoPay each open one pay, so each adds one payResult.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", Json.parse(pay("gold_60")));
        idle();
        assertEquals(1, count("/c/payResult"));
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenOppoPay", Json.parse(pay("gold_60")));
        idle();
        assertEquals(2, count("/c/payResult"));
        assertEquals(1, lastPayCode());
    }

    @Test
    public void exitPausesSoundThenFinishesTheGame() throws Exception {
        Activity game = startGame();
        send("{\"cmd\":\"/c/exitGame\"}");
        // Sound is paused at once, but exitGameResult and finishing come only after a delay, which
        // the 400 ms wait covers.
        assertNotNull(last("/c/pauseSound"));
        assertNull(last("/c/exitGameResult"));
        waitAndIdle(400);
        assertEquals(1, last("/c/exitGameResult").getInt("code", 0));
        assertTrue(game.isFinishing());
    }

    @Test
    public void channelInfoMergesPayInfoAndFlags() {
        startGame();
        send("{\"cmd\":\"/c/getChannelInfo\"}");
        JsonObject info = last("/c/getChannelInfoResult");
        assertTrue(info.getBoolean("isThirdExit", false));
        assertTrue(info.getBoolean("isSupportCheckRealName", false));
        assertTrue(info.getBoolean("isJumpLeisureEnabled", false));
        // Prices in payInfo stay strings, as in the configured "600".
        assertEquals("600", info.get("payInfo").asObject().get("gold_60").asObject().getString("price", ""));
        assertNotNull(info.get("payInfo").asObject().get("gold_300"));
    }

    @Test
    public void leisureJumpOnCommandAndEvent() {
        startGame();
        send("{\"cmd\":\"/c/jumpLeisureSubject\"}");
        assertEquals(1, last("/c/jumpLeisureSubjectResult").getInt("code", 0));
        ULEventDispatcher.getInstance().dispatchEventWith("eventJumpLeisureSubject", null);
        // A count of 2 after one command and one event shows that both reached the SDK's jump.
        assertEquals(2, GameCenterSDK.leisureJumps);
    }

    @Test
    public void destroyingTheGameDisposesTheModules() {
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // No idle follows destroy, so the dispose log is written while the game is being
        // destroyed.
        game.destroy();
        boolean disposed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULOppo")) {
            disposed |= item.msg.equals("onDisposeModule");
        }
        assertTrue(disposed);
    }
}
