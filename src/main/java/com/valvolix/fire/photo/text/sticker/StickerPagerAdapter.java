package com.valvolix.fire.photo.text.sticker;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, kept in the order they were added. Each title is
 * stored at the same index as its fragment.
 */
class StickerPagerAdapter extends p
{
    private final List<g> fragments = new ArrayList<g>();
    private final List<String> titles = new ArrayList<String>();

    public StickerPagerAdapter(l fm)
    {
        super(fm);
    }

    /**
     * Position i must be below the number of added fragments.
     */
    @Override public g a(int i)
    {
        return fragments.get(i);
    }

    public void addFragment(g fragment, String title)
    {
        this.fragments.add(fragment);
        titles.add(title);
    }

    @Override public int b()
    {
        return fragments.size();
    }
}
