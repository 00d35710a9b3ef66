// Stand-in for the Umeng SDK's MobclickAgent (not served): instead of uploading, it keeps the
// events it received after UMConfigure.init, in order, and logs them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import com.umeng.commonsdk.UMConfigure;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** One received event: its id and a copy of its attributes. */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    private MobclickAgent() {
    }

    /**
     * The context argument is ignored in this stub, while the Umeng SDK's onEvent uses it.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        if (!UMConfigure.isInitialized()) return;
        synchronized (EVENTS) {
            EVENTS.add(new Event(eventId, new LinkedHashMap<>(attributes)));
        }
        Log.d("MobclickAgent", eventId + " " + attributes);
    }

    /** The events received so far. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
