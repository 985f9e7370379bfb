/*
 * Lists a business's activity history, newest first. initializeComponents builds the toolbar from
 * the "name" extra, binds activityHistoryModels to the adapter, and asks ActivityHistoryWebService
 * for the history of the "businessId" extra, with this activity as listener. Results arrive in
 * updateActivityHistory, which appends and sorts them with ActivityHistoryComparator and refreshes
 * the adapter, or shows the empty view.
 */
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
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.ActivityHistoryRecylerAdapter;
import com.calvevik.prilo.model.ActivityHistoryModel;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.webservice.ActivityHistoryWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityHistoryActivity extends AppCompatActivity implements ActivityHistoryWebService.ActivityHistoryListener {

    private RecyclerView recyclerViewTransaction;
    private ActivityHistoryRecylerAdapter adapter;
    /**
     * This list is handed to the adapter at setup. updateActivityHistory changes it in place and
     * then notifies the adapter, so it must not be swapped for another list.
     */
    private List<ActivityHistoryModel> activityHistoryModels = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initializeComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateActivityHistory(ArrayList<ActivityHistoryModel> listModels) {
        // A null result adds nothing but still falls through to the empty check.
        if (listModels != null) {
            // Entries are appended, not replaced, so a second callback adds to the existing rows.
            activityHistoryModels.addAll(listModels);
            // The comparator parses each createdDate with this pattern, so it must match the
            // server's date strings.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Collections.sort(activityHistoryModels, new ActivityHistoryComparator(this, simpleDateFormat));
            adapter.notifyDataSetChanged();
        }
        // The empty view shows only when nothing has been collected across all calls so far.
        if (activityHistoryModels.size() == 0) {
            findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
            recyclerViewTransaction.setVisibility(View.GONE);
        }
    }

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.logo);
            // The launching intent must supply "name": it is upper-cased directly, with no null
            // check.
            actionBar.setSubtitle(getIntent().getStringExtra("name").toUpperCase(Locale.getDefault()));
        }

        recyclerViewTransaction = (RecyclerView) findViewById(R.id.recycler_history);
        adapter = new ActivityHistoryRecylerAdapter(this, activityHistoryModels);
        recyclerViewTransaction.setAdapter(adapter);
        recyclerViewTransaction.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTransaction.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTransaction.addItemDecoration(new SimpleDividerItemDecoration(this));

        // Results come back through updateActivityHistory because this activity is passed as the
        // listener.
        new ActivityHistoryWebService(this, getIntent().getStringExtra("businessId"), this);

        // Get tracker.
        Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // Set screen name.
        t.setScreenName("Consumer : ActivityHistory");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
