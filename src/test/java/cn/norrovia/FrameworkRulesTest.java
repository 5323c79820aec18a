/*
 * Checks the rules of the event dispatcher, the JSON getters, mergeJson and the scheduler. The
 * dispatcher and scheduler are process-wide singletons, so the tests use event types and trigger
 * names of their own, apart from other listeners and tasks.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FrameworkRulesTest {
    @Test
    public void listenersRunByPriorityUntilOneStopsTheEvent() {
        List<String> calls = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // Two listeners share priority 1, so the expected order also checks that ties run in
        // adding order.
        dispatcher.addEventListener("rulesEvent", 1, e -> calls.add("low"));
        dispatcher.addEventListener("rulesEvent", 5, e -> calls.add("high"));
        dispatcher.addEventListener("rulesEvent", 1, e -> calls.add("low2"));
        assertTrue(dispatcher.dispatchEventWith("rulesEvent", null));
        assertEquals("[high, low, low2]", calls.toString());

        // Priority 3 lands between high and the two lows, so stopping here leaves only high in
        // calls.
        dispatcher.addEventListener("rulesEvent", 3, e -> e.stopImmediatePropagation());
        calls.clear();
        dispatcher.dispatchEventWith("rulesEvent", null);
        assertEquals("[high]", calls.toString());
        // A type with no listener gives false.
        assertFalse(dispatcher.dispatchEventWith("nobodyListens", null));
    }

    @Test
    public void jsonGettersGiveTextOrTheDefault() {
        JsonObject obj = Json.parse("{\"n\":3,\"b\":true,\"s\":\"x\",\"o\":{},\"a\":[1,\"t\"],\"z\":null}").asObject();
        // A number and a boolean come back as their JSON text.
        assertEquals("3", ULTool.GetJsonVal(obj, "n", "d"));
        assertEquals("true", ULTool.GetJsonVal(obj, "b", "d"));
        assertEquals("x", ULTool.GetJsonVal(obj, "s", "d"));
        assertEquals("d", ULTool.GetJsonVal(obj, "missing", "d"));
        // An explicit JSON null counts as missing, as does a null object below.
        assertEquals("d", ULTool.GetJsonVal(obj, "z", "d"));
        assertEquals("d", ULTool.GetJsonVal(null, "n", "d"));
        // A string under a boolean getter gives the default, not a conversion.
        assertTrue(ULTool.GetJsonValBoolean(obj, "s", true));
        // A wrong container type gives the default both ways: array as object here, object as
        // array next.
        assertNull(ULTool.GetJsonValObject(obj, "a", null));
        assertNull(ULTool.GetJsonValArray(obj, "o", null));
        // Element 0 is the number 1; element 1 is the string "t", so it gives the default 0.
        assertEquals(1.0, ULTool.asDouble(obj.get("a").asArray().get(0), 0), 0);
        assertEquals(0.0, ULTool.asDouble(obj.get("a").asArray().get(1), 0), 0);
        // Unlike GetJsonVal, asString does not turn a number into text.
        assertEquals("c", ULTool.asString(obj.get("n"), "c"));
    }

    @Test
    public void mergeJsonLetsTheSecondWinOnlyWhenCovering() {
        JsonObject a = Json.parse("{\"k\":1,\"a\":1}").asObject();
        JsonObject b = Json.parse("{\"k\":2,\"b\":2}").asObject();
        // Without cover a's k survives; with cover b's k replaces it but keeps a's position, and
        // b's new member goes last.
        assertEquals("{\"k\":1,\"a\":1,\"b\":2}", ULTool.mergeJson(a, b, false).toString());
        assertEquals("{\"k\":2,\"a\":1,\"b\":2}", ULTool.mergeJson(a, b, true).toString());
        // a itself is unchanged after both merges.
        assertEquals("{\"k\":1,\"a\":1}", a.toString());
    }

    @Test
    public void aCancelledScheduleNeverRuns() throws Exception {
        final List<String> ran = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // Each job adds its trigger's name to ran; the cancelled one is due first, so it would
        // appear before rulesKept had it run.
        ScheduledManager.getInstance().schedule(new SimpleTrigger("rulesCancelled",
                new Date(System.currentTimeMillis() + 50), t -> ran.add(t.getName())));
        ScheduledManager.getInstance().schedule(new SimpleTrigger("rulesKept",
                new Date(System.currentTimeMillis() + 100), t -> {
                    ran.add(t.getName());
                    latch.countDown();
                }));
        // Cancelled right after scheduling, well inside the 50 ms before it is due.
        ScheduledManager.getInstance().cancel("rulesCancelled");
        // The latch opens when rulesKept runs; both share one timer thread and the cancelled task
        // was due earlier, so ran holding only rulesKept proves the cancel.
        assertTrue(latch.await(2, TimeUnit.SECONDS));
        assertEquals("[rulesKept]", ran.toString());
    }
}
