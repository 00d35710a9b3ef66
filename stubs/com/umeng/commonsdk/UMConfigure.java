// Stand-in for the Umeng SDK's UMConfigure (the SDK is not served by any reachable registry):
// it only records that the app set it up, so that MobclickAgent accepts events afterwards.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static volatile boolean logEnabled;
    static volatile boolean initialized;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (logEnabled) Log.d("UMConfigure", "preInit " + context.getPackageName());
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // The appKey, channel and pushSecret are ignored here, unlike the Umeng SDK, which needs
        // the app key to tie reports to the app.
        initialized = true;
        if (logEnabled) Log.d("UMConfigure", "init device type " + deviceType);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
