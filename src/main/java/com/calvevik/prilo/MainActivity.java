/*
 * Hosts the app's main screen: a toolbar with two filter spinners, a floating card button and four
 * tabs that each swap one fragment into container_main. onCreate reads the starting tab, then
 * initializeComponents builds the tabs and spinners, wires the listeners and selects that tab.
 * Fragments talk back through the public setters and updateCities. They receive spinner choices
 * and location results through the nested listener interfaces. The city spinner, its adapter and
 * list share one list instance that is changed in place.
 */
package com.calvevik.prilo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvevik.prilo.adapter.CityBaseAdapter;
import com.calvevik.prilo.adapter.SampleFragmentPagerAdapter;
import com.calvevik.prilo.ui.ExploreFragment;
import com.calvevik.prilo.ui.MyPlacesFragment;
import com.calvevik.prilo.ui.MyZoopCardActivity;
import com.calvevik.prilo.ui.OffersFragment;
import com.calvevik.prilo.ui.SettingsFragment;
import com.calvevik.prilo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    Spinner spinnerCity, spinnerOffer;
    /**
     * Backing data for the city spinner, shared by reference with the adapter built in tab 2, so
     * clearing and refilling it is seen by that adapter after notifyDataSetChanged.
     */
    List<String> list;
    public AppBarLayout.LayoutParams params;
    /**
     * Index of the tab to open, as a string parsed later, so it must be one of "0" to "3".
     */
    private String tabValue = "0";
    CityListener cityListener;
    CityBaseAdapter spinnerAdapter;
    private EnableLocationListener enableLocationListener;
    OfferListener offerListener;

    ExploreFragment exploreFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the extras are not read again, so the field keeps its default "0".
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                tabValue = "0";
            } else {
                // Extras without a "tabvalue" open tab 0 as well.
                tabValue = extras.getString("tabvalue", "0");
            }
        }
        initializeComponents();

    }

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final List<String> offersList = new ArrayList<String>();
        list = new ArrayList<String>();
        // Placeholder entry; choosing tab 2 or calling updateCities replaces the contents.
        list.add("All");

        offersList.add("All");
        offersList.add("My Places");
        offersList.add("Favorites");

        spinnerCity = (Spinner) toolbar.findViewById(R.id.spinner_nav);
        spinnerOffer = (Spinner) toolbar.findViewById(R.id.spinner_offer);

        params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tab positions 0 to 3 must match the branches in onTabSelected and the icon arrays
        // indexed by getPosition.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_places).setText("MY PLACES"), true);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_offers).setText("OFFERS"), false);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_explore).setText("EXPLORE"), false);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_more).setText(""), false);

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (cityListener != null) {
                    // The position indexes list directly, which lines up with the spinner rows
                    // because the city adapter wraps this same list.
                    cityListener.selectedCity(position, list.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerOffer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (offerListener != null) {
                    // The filter is the row index in offersList: 0 is All, 1 My Places, 2
                    // Favorites.
                    offerListener.selectedFilter(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final FloatingActionButton button = (FloatingActionButton) findViewById(R.id.fabMyCard);
        button.setOnClickListener(this);

        // Shown before the tab listener is attached, so tab 0's content is already in place even
        // if selecting tab 0 below does not reach onTabSelected.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, new MyPlacesFragment()).commit();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.displayLog(MainActivity.this, "Tab selected");
                // Swaps in the highlighted icon; onTabUnselected puts the plain icon back at the
                // same position.
                tab.setIcon(SampleFragmentPagerAdapter.imageResIdHover[tab.getPosition()]);

                if (tab.getPosition() == 0) {
                    button.setVisibility(View.VISIBLE);
                    spinnerCity.setVisibility(View.GONE);
                    spinnerOffer.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_main, new MyPlacesFragment()).commit();
                } else if (tab.getPosition() == 1) {
                    button.setVisibility(View.GONE);
                    spinnerCity.setVisibility(View.GONE);
                    spinnerOffer.setVisibility(View.VISIBLE);
                    // The spinnerAdapter field now holds the offers adapter, which later calls to
                    // notifyDataSetChanged will reach.
                    spinnerAdapter = new CityBaseAdapter(offersList, MainActivity.this);
                    spinnerOffer.setAdapter(spinnerAdapter);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_main, new OffersFragment()).commit();

                } else if (tab.getPosition() == 2) {
                    spinnerCity.setVisibility(View.VISIBLE);
                    spinnerOffer.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);

                    // Each visit to this tab resets the cities to a single entry until
                    // updateCities refills the list.
                    list.clear();
                    list.add("Hyderabad");

                    spinnerAdapter = new CityBaseAdapter(list, MainActivity.this);
                    spinnerCity.setAdapter(spinnerAdapter);
                    // Kept in a field so the activity holds the fragment instance currently shown
                    // for this tab.
                    exploreFragment = new ExploreFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_main, exploreFragment).commit();
                } else if (tab.getPosition() == 3) {
                    button.setVisibility(View.GONE);
                    spinnerCity.setVisibility(View.GONE);
                    spinnerOffer.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_main, new SettingsFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Utils.displayLog(MainActivity.this, "Tab un selected");
                tab.setIcon(SampleFragmentPagerAdapter.imageResId[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Utils.displayLog(MainActivity.this, "Tab re selected");
            }
        });
        // parseInt throws on a non-numeric value, and getTabAt returns null outside 0 to 3. Tab 0
        // was added already selected, so with "0" the TabLayout reports a reselect instead of a
        // select.
        tabLayout.getTabAt(Integer.parseInt(tabValue)).select();
    }

    /**
     * Builds a tab label with an icon drawn inline. b picks the highlighted icon, and the
     * ImageSpan replaces the first of three leading spaces. For pos 1 the text is three spaces
     * plus tabTitles[1], and the icon draws over character 0.
     */
    private SpannableString setTabText(int pos, boolean b) {
        // use for have icon with text
        Drawable imageDrawable;
        if (b) {
            imageDrawable = getResources().getDrawable(SampleFragmentPagerAdapter.imageResIdHover[pos]);
        } else {
            imageDrawable = getResources().getDrawable(SampleFragmentPagerAdapter.imageResId[pos]);
        }
        // ImageSpan draws the drawable inside its bounds, so the intrinsic size is set here; with
        // empty bounds nothing would be visible.
        imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
        SpannableString sb = new SpannableString("   " + SampleFragmentPagerAdapter.tabTitles[pos]);
        ImageSpan imageSpan = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.displayLog(this, "requestCode : " + requestCode);
        // Request code 1 is the location request. A successful result needs enableLocationListener
        // to be set first. Other results go to super so fragments get them.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1)
                enableLocationListener.enableLocation();
            else
                super.onActivityResult(requestCode, resultCode, data);
        }else{
            if (requestCode == 1)
                Toast.makeText(this, "Location not updated", Toast.LENGTH_SHORT).show();
            else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the transition that finishing this
        // activity starts.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabMyCard) {
            // The screen title is passed as the "name" extra.
            Intent intent = new Intent(this, MyZoopCardActivity.class);
            intent.putExtra("name", "My Zoop Card");
            startActivity(intent);
        }
    }

    //Selects the user's saved city, or Hyderabad if the saved city isn't in the list
    public void setDefaultCity() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_pref", MODE_PRIVATE);
        String userSelectedCity = sharedPreferences.getString("user_city", "");
        boolean isAvailable = false;
        int size = list.size();
        int selectedCity = 0;
        // The loop does not stop at a match, so the last matching entry wins. For list [Delhi,
        // Hyderabad] and a saved "delhi", index 0 is selected, and index 1 is remembered as the
        // fallback.
        for (int i = 0; i < size; i++) {
            if (list.get(i).equalsIgnoreCase(userSelectedCity)){
                spinnerCity.setSelection(i);
                isAvailable = true;
            }
            if (list.get(i).equalsIgnoreCase("Hyderabad"))
                selectedCity = i;
        }

        // With no match, for example the saved value "" when no stored city exists, Hyderabad's
        // index is used, or 0 if the list lacks it.
        if(!isAvailable)
            spinnerCity.setSelection(selectedCity);
    }

    public void setLocationListener(EnableLocationListener listener) {
        this.enableLocationListener = listener;
    }

    public void setOfferListener(OfferListener offerListener) {
        this.offerListener = offerListener;
    }

    //Update the city list for the spinner
    public void updateCities(ArrayList<String> cities, CityListener cityListener) {
        this.cityListener = cityListener;
        // With null cities only the listener changes; the list and selection stay as they are.
        if (cities != null) {
            list.clear();
            list.addAll(cities);
            // spinnerAdapter is assigned only after tab 1 or 2 is selected. The default city is
            // then chosen from the new contents.
            spinnerAdapter.notifyDataSetChanged();
            setDefaultCity();
        }
    }

    /**
     * Implemented by a fragment and registered through setLocationListener; called when request
     * code 1 returns RESULT_OK.
     */
    public interface EnableLocationListener {
        public void enableLocation();
    }

    public interface OfferListener {
        public void selectedFilter(int filter);
    }

    /**
     * Receives the row index and the name taken from list for each city spinner selection.
     */
    public interface CityListener {
        public void selectedCity(int position, String cityName);
    }

}
