/*
 * Checks the event model classes through their public API: each event type's type name, fixed
 * query string and the exact map that createParams builds. It also checks AdEvent's log text, the
 * return-time cohorts of AdClickTimeEvent, how CrashEvent cuts a stack trace, and how a plain
 * MEvent gets or keeps its ids. The ad tests also pin the order in which createParams writes base
 * keys, caller extras and fixed ad fields.
 */
package com.evtato.android.support.metrica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evtato.android.support.metrica.model.AdEvent.AD_EVENT;
import com.evtato.android.support.metrica.model.AdEvent.AD_SOURCE;
import com.evtato.android.support.metrica.model.AdEvent.AD_TYPE;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class EventsTest {

    @Test
    public void adEventBuildsParamsQueryAndLogString() {
        // Arguments run source, type, event, message, placement id, placement name, screen name,
        // in-app flag, date.
        AdEvent event = new AdEvent(AD_SOURCE.ADMOB, AD_TYPE.BANNER, AD_EVENT.LOADED, "ok", "p1", "home", "Main", true, 5L);
        event.addParam("level", "3");
        Map<String, String> params = event.createParams();

        assertEquals("AD_EVENT", event.getType());
        assertEquals(5L, event.getDate());
        assertEquals("metric=AdEventsTracking&value=1", event.getQuery());
        assertEquals(event.getEventID(), params.get("event_id"));
        assertEquals("metric=AdEventsTracking&value=1", params.get("query"));
        assertEquals("ADMOB", params.get("source"));
        assertEquals("BANNER", params.get("ad_type"));
        assertEquals("LOADED", params.get("ad_event"));
        assertEquals("ok", params.get("event_message"));
        assertEquals("p1", params.get("placement_id"));
        assertEquals("home", params.get("placement_name"));
        assertEquals("Main", params.get("screen_name"));
        assertEquals("true", params.get("isInappad"));
        assertEquals("3", params.get("level"));
        // Ten fixed keys, from event_id to isInappad, plus the one extra, level, give 11.
        assertEquals(11, params.size());
        // Lines come in a fixed order: the event triple, message, placement, placement name,
        // in-app flag, screen name, then each extra as "key: value". Every line, the last
        // included, ends in a newline.
        assertEquals("ADMOB_BANNER_LOADED\nEvent Message: ok\nPlacement: p1\nPlacementName: home\n"
                + "INAPP_AD: true\nScreenName: Main\nlevel: 3\n", event.getLogString());
    }

    @Test
    public void adEventConstructorsDefaultOmittedMessageAndInAppFlag() {
        AdEvent bare = new AdEvent(AD_SOURCE.FB, AD_TYPE.NATIVE, AD_EVENT.CLICKED, "p", "n", "s", 1L);
        AdEvent withMessage = new AdEvent(AD_SOURCE.FB, AD_TYPE.NATIVE, AD_EVENT.CLICKED, null, "p", "n", "s", 1L);
        AdEvent inApp = new AdEvent(AD_SOURCE.FB, AD_TYPE.NATIVE, AD_EVENT.CLICKED, "p", "n", "s", true, 1L);

        assertEquals("Undefined", bare.createParams().get("event_message"));
        assertEquals("false", bare.createParams().get("isInappad"));
        // An explicit null message is passed through as null, not replaced by "Undefined".
        assertNull(withMessage.createParams().get("event_message"));
        assertEquals("false", withMessage.createParams().get("isInappad"));
        assertEquals("Undefined", inApp.createParams().get("event_message"));
        assertEquals("true", inApp.createParams().get("isInappad"));
        assertEquals("p", inApp.createParams().get("placement_id"));
    }

    @Test
    public void adEventExtraParamsReplaceBaseKeysButNotFixedOnes() {
        AdEvent event = new AdEvent(AD_SOURCE.UNITY, AD_TYPE.INTER, AD_EVENT.SHOW, "p", "n", "s", 1L);
        event.addParam("event_id", "mine");
        event.addParam("query", "q");
        event.addParam("source", "OTHER");
        event.addParam("placement_id", "x");
        event.addParam("isInappad", "maybe");
        // The extras overwrite event_id and query, while source, placement_id and isInappad keep
        // their constructor values. So the map is filled with base keys first, then extras, then
        // ad fields.
        Map<String, String> params = event.createParams();

        assertEquals("mine", params.get("event_id"));
        assertEquals("q", params.get("query"));
        assertEquals("UNITY", params.get("source"));
        assertEquals("p", params.get("placement_id"));
        assertEquals("false", params.get("isInappad"));
    }

    @Test
    public void adClickTimeEventSendsMillisCohortAndPlacement() {
        AdClickTimeEvent event = new AdClickTimeEvent("native_1", 3500L, 9L);
        Map<String, String> params = event.createParams();

        assertEquals("NativeClickTime", event.getType());
        assertEquals("metric=FbNativeAdClickTime&value=1", event.getQuery());
        assertEquals("metric=FbNativeAdClickTime&value=1", params.get("query"));
        // 3500 ms lies between 2000 and 5000, hence "2 - 5s"; the timeout itself is sent as its
        // decimal string.
        assertEquals("3500", params.get("return_timeout"));
        assertEquals("2 - 5s", params.get("return_group"));
        assertEquals("native_1", params.get("placement_id"));
        assertEquals(event.getEventID(), params.get("event_id"));
    }

    @Test
    public void returnTimeCohortBoundsAreInclusiveAbove() {
        // Each upper bound belongs to the lower group: 2000 is "< 2s" but 2001 is "2 - 5s", and
        // the same holds at 5000 and 10000. A negative time also counts as "< 2s".
        long[] times = {-5L, 2000L, 2001L, 5000L, 5001L, 10000L, 10001L};
        String[] cohorts = {"< 2s", "< 2s", "2 - 5s", "2 - 5s", "5 - 10s", "5 - 10s", "> 10s"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(cohorts[i], new AdClickTimeEvent("p", times[i], 0L).createParams().get("return_group"));
        }
    }

    @Test
    public void crashEventKeepsMessageTopFrameAndTrace() {
        Exception error = new IllegalStateException("boom");
        long before = System.currentTimeMillis();
        CrashEvent event = CrashEvent.fromThrowable(error);
        Map<String, String> params = event.createParams();

        assertEquals("Crash", event.getType());
        // The event date is taken at creation, so it cannot precede the time read just before.
        assertTrue(event.getDate() >= before);
        assertEquals("metric=crashes&value=1", params.get("query"));
        assertEquals("boom", params.get("crash_message"));
        assertEquals(error.getStackTrace()[0].toString(), params.get("line_of_trace"));
        assertTrue(params.get("full_stack_trace").startsWith(error.getStackTrace()[0] + "\n"));
    }

    @Test
    public void crashEventTraceStopsAtTwentyOneFrames() {
        Throwable deep = new Throwable();
        deep.setStackTrace(frames(30));
        Throwable shallow = new Throwable();
        shallow.setStackTrace(frames(3));

        String deepTrace = CrashEvent.fromThrowable(deep).createParams().get("full_stack_trace");
        // Of 30 frames only frames 0 to 20 are kept; split drops the trailing empty string, so 21
        // pieces means 21 lines.
        assertEquals(21, deepTrace.split("\n").length);
        assertTrue(deepTrace.endsWith("C.m20(F.java:20)\n"));
        // With fewer frames than the cap, every frame is kept, each one ending in a newline.
        assertEquals("C.m0(F.java:0)\nC.m1(F.java:1)\nC.m2(F.java:2)\n",
                CrashEvent.fromThrowable(shallow).createParams().get("full_stack_trace"));
        // A Throwable built without a message leaves crash_message null.
        assertNull(CrashEvent.fromThrowable(shallow).createParams().get("crash_message"));
    }

    /**
     * Builds count synthetic frames whose toString reads "C.m<i>(F.java:<i>)", which makes the
     * expected trace text easy to write.
     */
    private static StackTraceElement[] frames(int count) {
        StackTraceElement[] frames = new StackTraceElement[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new StackTraceElement("C", "m" + i, "F.java", i);
        }
        return frames;
    }

    @Test
    public void joinerEventSendsJoinAndProvider() {
        JoinerEvent event = new JoinerEvent(true, "google");
        Map<String, String> params = event.createParams();

        assertEquals("PRO_NAME", event.getType());
        assertEquals("metric=PRO_NAME&value=1", event.getQuery());
        assertEquals("metric=PRO_NAME&value=1", params.get("query"));
        assertEquals("true", params.get("join"));
        assertEquals("google", params.get("provider"));
        // The four keys are event_id, query, join and provider.
        assertEquals(4, params.size());
    }

    @Test
    public void plainEventNewAndRebuiltFromStorage() {
        MEvent fresh = new MEvent("FirstStart", 7L);
        MEvent other = new MEvent("FirstStart", 7L);
        MEvent stored = new MEvent(12, "saved-id", "GameSession", 8L);

        // A freshly built event has id -1 and a 36-character event id that differs between two
        // events made with the same arguments.
        assertEquals(-1, fresh.getId());
        assertEquals(36, fresh.getEventID().length());
        assertNotEquals(fresh.getEventID(), other.getEventID());
        // The four-argument constructor keeps the given id and event id instead of creating new
        // ones.
        assertEquals(12, stored.getId());
        assertEquals("saved-id", stored.getEventID());
        assertEquals("GameSession", stored.getType());

        Map<String, String> params = stored.createParams();
        // A plain MEvent sends only event_id and a query, whose default metric is views.
        assertEquals(2, params.size());
        assertEquals("saved-id", params.get("event_id"));
        assertEquals("metric=views&value=1", params.get("query"));
        assertEquals("MEvent", stored.getLogString());
        assertEquals("JoinerEvent", new JoinerEvent(false, "").getLogString());

        // Params start null until set, and setParams keeps the very map passed in rather than a
        // copy.
        assertNull(stored.getParams());
        Map<String, String> kept = Collections.singletonMap("k", "v");
        stored.setParams(kept);
        assertSame(kept, stored.getParams());
    }
}
