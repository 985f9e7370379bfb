package com.calvevik.prilo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.BusinessesRecylerAdapter;
import com.calvevik.prilo.adapter.ImagePagerAdapter;
import com.calvevik.prilo.impl.MyPlacesListener;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.webservice.FeaturedOffersWebService;
import com.calvevik.prilo.webservice.MyPlacesWebService;

import java.util.ArrayList;

/**
 * "My Places" tab: a banner of featured offers above the user's places. The list always ends with
 * a footer row whose button opens the Explore tab.
 */
public class MyPlacesFragment extends Fragment implements MyPlacesListener, FeaturedOffersWebService.OffersListener {

    private ViewPager viewPager;
    private BusinessesRecylerAdapter adapter;

    private void initializeComponents(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.activity_my_places_view_pager);

        RecyclerView recyclerViewBusinesses = (RecyclerView) view.findViewById(R.id.activity_my_places_recyclerView_businesses);
        adapter = new BusinessesRecylerAdapter(this, new ArrayList<BusinessModel>(), recyclerViewBusinesses);
        recyclerViewBusinesses.setAdapter(adapter);
        recyclerViewBusinesses.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewBusinesses.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Offline, the banner falls back to the cached featured offers without a second alert.
        new FeaturedOffersWebService(getActivity(), "", false, this);
        new MyPlacesWebService(getActivity(), this);

        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.setScreenName("Consumer : MyPlaces");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_places, container, false);
        initializeComponents(view);
        return view;
    }

    @Override
    public void updateOffers(ArrayList<OffersModel> offersList) {
        if (getActivity() != null && offersList != null)
            viewPager.setAdapter(new ImagePagerAdapter(getActivity(), offersList));
    }

    /**
     * A null list (failed request) shows the footer alone.
     */
    @Override
    public void updatePlaces(ArrayList<BusinessModel> myPlacesList) {
        if (getActivity() == null)
            return;
        ArrayList<BusinessModel> rows = new ArrayList<>();
        if (myPlacesList != null)
            rows.addAll(myPlacesList);
        rows.add(new BusinessModel(null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, 0, null, null, null, null, null, 0, true, false));
        adapter.updateItems(rows);
    }
}
