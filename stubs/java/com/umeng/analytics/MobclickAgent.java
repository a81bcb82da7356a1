package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UMeng analytics SDK's MobclickAgent (not the vendor's code or API): it sends
 * nothing anywhere, it only records each pause, resume and custom event in memory and logs it.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** One recorded call: kind is "pause", "resume" or "event"; id and params only for events. */
    public static final class Event {
        public final String kind;
        public final Context context;
        public final String id;
        public final Map<String, Object> params;

        Event(String kind, Context context, String id, Map<String, Object> params) {
            this.kind = kind;
            this.context = context;
            this.id = id;
            this.params = params;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private MobclickAgent() {
    }

    public static void onPause(Context context) {
        record(new Event("pause", context, null, null));
    }

    public static void onResume(Context context) {
        record(new Event("resume", context, null, null));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        record(new Event("event", context, eventId, params));
    }

    /** The calls recorded so far, oldest first (live list; clear() empties it). */
    public static List<Event> events() {
        return EVENTS;
    }

    private static void record(Event e) {
        EVENTS.add(e);
        Log.i(TAG, e.kind + " " + (e.context == null ? "null" : e.context.getClass().getName())
                + (e.id == null ? "" : " " + e.id + " " + e.params));
    }
}
