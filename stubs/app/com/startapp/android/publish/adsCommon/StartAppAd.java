// Stand-in for StartApp's ad: showing one shows nothing and only counts the call.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static int shown;

    /**
     * Shows nothing; only counts calls.
     */
    public static void showAd(Context context) {
        shown++;
    }
}
