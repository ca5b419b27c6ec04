// Stand-in for AdMob's ad listener: the interstitial stand-in reports only the close.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
