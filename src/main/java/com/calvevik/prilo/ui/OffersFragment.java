/*
 * Shows a searchable list of offers inside the main activity, fetched once from OffersWebService
 * when the view is built. Fetched offers land in listOffers, which holds the full set, and in
 * filteredModels, which holds the subset for the option chosen through MainActivity's offer
 * listener. The adapter displays filteredModels and applies the text from the action-bar
 * SearchView on top of it. While the search field is open the app bar's scroll flags are cleared;
 * they are restored when it closes or the view is destroyed. isWsCalled keeps the "no results"
 * message hidden until the first fetch answers.
 */
package com.calvevik.prilo.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.OffersRecylerAdapter;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.webservice.OffersWebService;

import java.util.ArrayList;

public class OffersFragment extends Fragment implements SearchView.OnQueryTextListener, MainActivity.OfferListener, OffersWebService.OffersListener {

    /**
     * Every offer from the latest fetch, and the source each option filter is rebuilt from.
     */
    private ArrayList<OffersModel> listOffers = new ArrayList<>();
    /**
     * The list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same reference.
     */
    private ArrayList<OffersModel> filteredModels = new ArrayList<>();
    ActionBar actionBar;
    private OffersRecylerAdapter adapter;
    private RecyclerView recyclerViewOffer;
    /**
     * True from the start of the fetch until updateOffers runs; while it is true,
     * updateSearchResults never shows the empty message.
     */
    private boolean isWsCalled = false;

    private void initializeComponents(View v) {
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setIcon(R.drawable.ic_logo);
        }

        ((MainActivity) getActivity()).setOfferListener(this);

        isWsCalled = true;
        // Results arrive through updateOffers, which this fragment implements; isWsCalled is set
        // just before so an early count of zero does not show the empty message.
        new OffersWebService(getActivity(), "", true, this);

        recyclerViewOffer = (RecyclerView) v.findViewById(R.id.recycler_offers);
        // The adapter keeps filteredModels itself, so that list must be mutated and never replaced
        // by a new one.
        adapter = new OffersRecylerAdapter(getActivity(), this, filteredModels);
        recyclerViewOffer.setAdapter(adapter);
        recyclerViewOffer.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewOffer.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.setScreenName("Consumer : OffersListing");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        // Opening search hides the home icon and sets the scroll flags to 0, which pins the app
        // bar so it does not scroll away while typing.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBar.setDisplayShowHomeEnabled(false);
                ((MainActivity) getActivity()).params.setScrollFlags(0);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                actionBar.setDisplayShowHomeEnabled(true);
                ((MainActivity) getActivity()).params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                // Returning false keeps SearchView's default close behaviour of clearing and
                // collapsing the field.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        initializeComponents(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's observers so they stop referring to this fragment once it is
        // gone.
        adapter.removeObservers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen with search open would otherwise leave the home icon hidden and the
        // app bar pinned.
        actionBar.setDisplayShowHomeEnabled(true);
        ((MainActivity) getActivity()).params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            adapter.flushFilter();
            // An empty query drops the text filter and re-checks the message against the count
            // of the chosen option's offers.
            updateSearchResults(filteredModels.size());
        } else {
            // Non-empty text is matched by the adapter against the list for the current option.
            adapter.setFilter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; the list already follows
        // each keystroke.
        return false;
    }

    @Override
    public void selectedFilter(int position) {

        // Positions 0, 1 and 2 mean all offers, offers with myPlaceFlag, and offers with
        // favoriteFlag; any other position leaves the list empty. For example, three offers with
        // one favorite and position 2 give a one-item list.
        filteredModels.clear();

        if (position == 0) {
            filteredModels.addAll(listOffers);
        } else if (position == 1) {
            for (OffersModel model : listOffers) {
                if (model.myPlaceFlag)
                    filteredModels.add(model);
            }
        } else if (position == 2) {
            for (OffersModel model : listOffers) {
                if (model.favoriteFlag)
                    filteredModels.add(model);
            }
        }

        // The adapter is told the position only after the list has been refilled.
        adapter.selectedOptionsFilter(position);
    }

    @Override
    public void updateOffers(ArrayList<OffersModel> models) {

        isWsCalled = false;

        try {
            if (models != null) {
                // Replaces what an earlier fetch loaded.
                listOffers.clear();
                filteredModels.clear();
                listOffers.addAll(models);
                filteredModels.addAll(models);

                adapter.notifyDataSetChanged();
            }

            // Runs even when models is null, resetting the adapter to the "all" option.
            adapter.selectedOptionsFilter(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSearchResults(int count) {

        // Skipped when the view has not been created yet or is already destroyed.
        if (getView() != null) {
            // Example: once the fetch has answered (isWsCalled false), a count of 0 shows
            // txtSearchMessageOffer and hides the list, while a count of 4 does the opposite.
            if (isWsCalled || count != 0) {
                getView().findViewById(R.id.txtSearchMessageOffer).setVisibility(View.GONE);
                recyclerViewOffer.setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.txtSearchMessageOffer).setVisibility(View.VISIBLE);
                recyclerViewOffer.setVisibility(View.GONE);
            }
        }
    }
}
