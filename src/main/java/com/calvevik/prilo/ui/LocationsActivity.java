/*
 * Lists the locations of one business. The intent supplies "name", shown uppercased as the
 * subtitle. Locations come either ready-made in the "businessLocations" extra or from
 * LocationsWebService, queried with businessId and offerId. Both paths end in updateLocations,
 * which appends to the list the adapter was built with, notifies the adapter and shows the
 * no-locations layout when the list is empty.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.LocationsRecylerAdapter;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.webservice.LocationsWebService;
import com.calvevik.prilo.webservice.LocationsWebService.LocationsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationsActivity extends AppCompatActivity implements
		LocationsListener {
	private RecyclerView recyclerViewLocations;
	private List<LocationsModel> locationsModels;
	private LocationsRecylerAdapter adapter;

	private void initializeComponents() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Intent intent = getIntent();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.ic_back_white);
			// The caller must pass a "name" extra; without one, getStringExtra returns null and
			// this call throws.
			actionBar.setSubtitle(intent.getStringExtra("name").toUpperCase(
					Locale.getDefault()));
		}

		// The list is created before the adapter so the adapter holds this same object, which
		// updateLocations fills.
		locationsModels = new ArrayList<>();
		recyclerViewLocations = (RecyclerView) findViewById(R.id.recyclerViewLocations);
		recyclerViewLocations.setLayoutManager(new LinearLayoutManager(this));
		recyclerViewLocations.setLayoutManager(new LinearLayoutManager(this));
		recyclerViewLocations
				.addItemDecoration(new SimpleDividerItemDecoration(this));
		adapter = new LocationsRecylerAdapter(this, locationsModels);
		recyclerViewLocations.setAdapter(adapter);

		ArrayList<LocationsModel> data = intent
				.getParcelableArrayListExtra("businessLocations");
		// Passing locations in the intent skips the network call; they are shown as an answer would be.
		if (data != null) {
			updateLocations(data);
		} else {
			// The answer arrives in updateLocations, because this activity is passed as the
			// LocationsListener.
			new LocationsWebService(this, intent.getStringExtra("businessId"),
					getIntent().getStringExtra("offerId"), this);
		}

		// Google Analytics
		Tracker tracker = AnalyticsTrackers.getInstance().get(
				AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : Locations");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations);
		initializeComponents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_locations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up goes through onBackPressed so it plays the same slide animation as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateLocations(ArrayList<LocationsModel> locationsModels) {
		if (locationsModels != null) {
			// Adds to what is already there rather than replacing it; two calls with 3 locations
			// each leave 6 rows.
			this.locationsModels.addAll(locationsModels);
			adapter.notifyDataSetChanged();
		}

		// Checked after the append, so a null or empty answer still shows the empty state; this
		// method never hides that layout again.
		if (this.locationsModels.size() == 0) {
			findViewById(R.id.layoutNoLocations).setVisibility(View.VISIBLE);
			recyclerViewLocations.setVisibility(View.GONE);
		}
	}
}
