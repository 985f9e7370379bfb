package com.calvevik.prilo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.ReservedOffersRecyclerAdapter;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.webservice.ReservedOffersWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the offers the user has reserved (the cached ones when offline). Each row can be removed;
 * the adapter calls removeReservedOffer once the server has taken the reservation back.
 */
public class ReservedOffersActivity extends AppCompatActivity implements ReservedOffersWebService.ReservedOffersListener {

    private RecyclerView recyclerViewReservedOffers;
    private View txtNoData;
    private ReservedOffersRecyclerAdapter adapter;
    private List<OffersModel> reservedOffers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserved_offers);
        initializeComponents();
    }

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setSubtitle(R.string.reserved_offers_title);
        }

        txtNoData = findViewById(R.id.activity_reserved_offers_txt_no_data);
        recyclerViewReservedOffers = (RecyclerView) findViewById(R.id.activity_reserved_offers_recycler_view);
        recyclerViewReservedOffers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewReservedOffers.addItemDecoration(new SimpleDividerItemDecoration(this));
        // The adapter is given reservedOffers itself, so changing that list and notifying redraws it.
        adapter = new ReservedOffersRecyclerAdapter(this, reservedOffers);
        recyclerViewReservedOffers.setAdapter(adapter);

        // The answer, or the cached offers when the request fails, arrives in reservedOffers.
        new ReservedOffersWebService(this, this);

        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.setScreenName("Consumer : ReservedOffers");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void reservedOffers(ArrayList<OffersModel> reservedOffersList) {
        reservedOffers.clear();
        if (reservedOffersList != null) {
            reservedOffers.addAll(reservedOffersList);
        }
        adapter.notifyDataSetChanged();
        showNoDataIfEmpty();
    }

    /**
     * Drops the row at position after its reservation was removed, and clears the cached offer's
     * redeem flag as OfferDetailsActivity does, so the offline list leaves it out too. Every row is
     * rebound, because each remove button holds the position it was bound with.
     */
    public void removeReservedOffer(int position) {
        if (position >= 0 && position < reservedOffers.size()) {
            OffersModel removed = reservedOffers.remove(position);
            removed.redeem = false;
            ((PriloApplication) getApplication()).getDatabaseHelper().updateOffers(removed);
            adapter.notifyDataSetChanged();
        }
        showNoDataIfEmpty();
    }

    private void showNoDataIfEmpty() {
        boolean empty = reservedOffers.isEmpty();
        txtNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerViewReservedOffers.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
