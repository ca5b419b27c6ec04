// Stand-in for the StartApp ad SDK (ad services are not rebuilt here): it only keeps the app id
// it was started with.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static String appId;

    /**
     * Ignores returnAds; only keeps the id.
     */
    public static void init(Context context, String applicationId, boolean returnAds) {
        appId = applicationId;
    }
}
