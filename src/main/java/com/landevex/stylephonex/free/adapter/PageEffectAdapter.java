/*
 * Supplies a ViewPager with nine pages, each a fresh EffectFragment; FragmentPagerAdapter calls
 * getItem only for a position whose fragment it does not yet hold.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landevex.stylephonex.free.media_tab.effect.EffectFragment;

/**
 * One blank page per screen effect; PageEffect names nine.
 */
public class PageEffectAdapter extends FragmentPagerAdapter {

    public PageEffectAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new EffectFragment();
    }

    @Override
    public int getCount() {
        return 9;
    }
}
