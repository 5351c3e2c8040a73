/*
 * Keeps pages and their titles in two parallel lists filled by addFragment, returns page i as the
 * i-th fragment added, and reports the number added as the page count.
 */
package com.valvolix.fire.photo.text.sticker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class StorePagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public StorePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override public Fragment getItem(int i)
    {
        return fragments.get(i);
    }

    /**
     * Call order sets the page index: the first fragment added becomes page 0.
     */
    public void addFragment(Fragment fragment, String title)
    {
        this.fragments.add(fragment);
        titles.add(title);
    }

    @Override public int getCount()
    {
        return fragments.size();
    }
}
