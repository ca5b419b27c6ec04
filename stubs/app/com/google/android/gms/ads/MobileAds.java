// Stand-in for the AdMob SDK's entry point (ad services are not rebuilt here): it only keeps the
// app id it was started with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static String appId;

    public static void initialize(Context context, String applicationId) {
        // Only records the id; nothing is started.
        appId = applicationId;
    }
}
