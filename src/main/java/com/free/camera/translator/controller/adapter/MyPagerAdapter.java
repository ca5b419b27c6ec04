package com.free.camera.translator.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SettingsFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

/**
 * The three pages are made once, so getItem gives the page that is shown.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages = {SimpleTransFragment.getInstance(""), new HistoryFragment(), new SettingsFragment()};
    private final int numOfTabs;

    public MyPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
