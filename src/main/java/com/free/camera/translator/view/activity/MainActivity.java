/*
 * Hosts a three-tab pager screen and owns a single interstitial ad that other screens reach
 * through the static activity field. showInter either shows a loaded interstitial and runs the
 * callback when it closes, or runs the callback at once and starts a new load; every load replaces
 * the field with a fresh InterstitialAd. On creation the activity initialises the ad SDKs, warns
 * when no network reports CONNECTED, builds the tabs and starts a Remote Config fetch. A
 * successful fetch copies two config strings into static fields of Const.
 */
package com.free.camera.translator.view.activity;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.adapter.MyPagerAdapter;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.onAction;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so callers such as SimpleTransFragment.onClick can
     * only reach showInter while this activity exists.
     */
    public static MainActivity activity;

    public ViewPager viewPager;

    private TabLayout tabLayout;
    private InterstitialAd interstitialAd;


    /**
     * Each call builds a new InterstitialAd and overwrites the field, so a listener set on the old
     * instance does not carry over; showInter sets its listener only on the loaded instance it is
     * about to show.
     */
    public void loadInter() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The callback runs once per call. If an ad is loaded it runs after the ad closes; otherwise
     * it runs immediately while a fresh load starts, unless a load is already in flight.
     */
    public void showInter(final onAction callback) {
        // setAdListener is called on every show so that the closing listener holds the current
        // callback and not one from an earlier call.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A new ad is requested as soon as the shown one closes, so a later showInter
                    // call can find a loaded ad.
                    loadInter();
                    if (callback != null) callback.action();
                }
            });
            interstitialAd.show();
        } else if (interstitialAd != null && !interstitialAd.isLoading()) {
            loadInter();
            if (callback != null) callback.action();
        } else {
            if (interstitialAd == null) loadInter();
            if (callback != null) callback.action();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadInter();

        activity = this;

        StartAppSDK.init(this, getString(R.string.startAppId), true);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, getString(R.string.admobApp_id));

        if (!hasInternetConnection()) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.warning))
                    .content(getString(R.string.no_internet))
                    .positiveText(getString(R.string.ok))
                    .show();
        }


        setupTabs();
        fetchCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    /**
     * Remote Config fetch; 3600 is the cache expiration in seconds, so a second fetch within an
     * hour can be served from the cache. The listener is tied to the given activity. On failure
     * nothing changes and Const keeps its earlier values.
     */
    public void fetchCallback(final Activity activity) {
        long cacheExpiration = 3600;
        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values must be activated before getString returns them.
                            MyApplication.mFirebaseRemoteConfig.activateFetched();
                            Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                            Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");
                            Log.i("TRANSLATE_GOOGLE", Const.TRANSLATE_GOOGLE);

                        }
                    }
                });
    }

    /**
     * Returns true as soon as any network reports CONNECTED; returns false when the service or the
     * array is null, or when none is connected.
     */
    private boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

            if (networkInfo != null) {
                for (int index = 0; index < networkInfo.length; index++) {
                    if (networkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);

        // Three tabs are added, and their count becomes the page count passed to the adapter
        // below.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_simple));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_history));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_settings));
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final MyPagerAdapter adapter = new MyPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Swipes select the matching tab through the page listener added above, so they also reach
        // onTabSelected, as taps do.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                try {
                    // Calls onResume directly on the fragment the adapter returns for this
                    // position; any exception is printed and ignored so that switching tabs still
                    // goes on.
                    adapter.getItem(tab.getPosition()).onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A StartApp ad is shown on every tab selection.
                StartAppAd.showAd(MainActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
