package com.calvevik.prilo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calvevik.prilo.ui.ExploreFragment;
import com.calvevik.prilo.ui.MyPlacesFragment;
import com.calvevik.prilo.ui.OffersFragment;
import com.calvevik.prilo.ui.SettingsFragment;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 4;
    private Context context;
    /**
     * tabTitles, imageResId and imageResIdHover are indexed by tab position, so each needs
     * PAGE_COUNT entries. The empty last title gives that tab an icon only.
     */
    public static String tabTitles[] = new String[]{"MY PLACES", "OFFERS", "EXPLORE", ""};
    public static int[] imageResId = {2130837755, 2130837762, 2130837606,
            2130837742};
    public static int[] imageResIdHover = {2130837754, 2130837761, 2130837605,
            2130837741};

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // The same fragment for each tab as MainActivity's tabs load.
        switch (position) {
            case 1: return new OffersFragment();
            case 2: return new ExploreFragment();
            case 3: return new SettingsFragment();
            default: return new MyPlacesFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        // ImageSpan draws using the drawable's bounds. Without this call the icon has zero size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // ImageSpan covers the first of the three spaces with the icon, leaving two spaces before
        // the title.
        SpannableString sb = new SpannableString("   " + tabTitles[position]);
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
