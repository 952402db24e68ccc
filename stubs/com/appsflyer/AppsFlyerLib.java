// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): start/stop set a flag and log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private boolean stopped = true;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Clears the flag and logs; the SDK also reports a launch.
     */
    public void start(Context context) {
        stopped = false;
        Log.i("AppsFlyer", "start");
    }

    public void stop(boolean shouldStop, Context context) {
        stopped = shouldStop;
        Log.i("AppsFlyer", "stop " + shouldStop);
    }

    public boolean isStopped() {
        return stopped;
    }
}
