/*
 * Supplies the four tabs of a ViewPager. Each position gets a new fragment, and its title is an
 * icon followed by text. Titles and icons come from public static arrays indexed by position, so
 * the arrays must hold at least PAGE_COUNT entries.
 */
package com.calvevik.prilo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calvevik.prilo.R;
import com.calvevik.prilo.ui.ExploreFragment;
import com.calvevik.prilo.ui.MyPlacesFragment;
import com.calvevik.prilo.ui.OffersFragment;
import com.calvevik.prilo.ui.SettingsFragment;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 4;
    private Context context;
    public static String tabTitles[] = new String[]{"MY PLACES", "OFFERS", "EXPLORE", ""};
    public static int[] imageResId = {R.drawable.ic_places, R.drawable.ic_offers, R.drawable.ic_explore,
            R.drawable.ic_more};
    /**
     * Selected-state icons, in the same order as imageResId.
     */
    public static int[] imageResIdHover = {R.drawable.ic_places_selected, R.drawable.ic_offers_selected, R.drawable.ic_explore_selected,
            R.drawable.ic_more_selected};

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
            // Position 0, and any index outside 1 to 3, gets MyPlacesFragment.
            default: return new MyPlacesFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // Three spaces are prepended so the first one can be covered by the icon span; for
        // position 1 the title becomes the offers icon, two spaces and OFFERS, and for position 3
        // the icon alone.
        SpannableString sb = new SpannableString("   " + tabTitles[position]);
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
