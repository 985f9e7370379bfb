/*
 * Shows a searchable list of businesses and lets the user add or remove each one as their place
 * through a web request. When the view is built, initializeComponents gives the adapter
 * filteredModels and starts an ExploreWebService fetch. The reply arrives in updateExplore, which
 * fills both lists, hands the distinct cities to MainActivity and filters by the selected city.
 * Search text changes and city choices both go through adapter.setFilter with the current city.
 * Add-button taps send a create or delete request depending on the item's userFlag. Both requests
 * reply to updatePlaceHandler, which needs selectedPosition and mCustomProgressDialog set before
 * the request.
 */
package com.calvevik.prilo.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.MainActivity.CityListener;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.ExploreRecylerAdapter;
import com.calvevik.prilo.adapter.ExploreRecylerAdapter.onAddBtnListener;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.ExploreWebService;
import com.calvevik.prilo.webservice.ExploreWebService.ExplorerListener;
import com.calvevik.prilo.webservice.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ExploreFragment extends Fragment implements OnQueryTextListener,
		CityListener, onAddBtnListener, ExplorerListener, Observer {
	public static int REQUEST_ADD_PLACE = -1;
	private RecyclerView recyclerViewBusiness;
	/**
	 * businessModels keeps every fetched business; filteredModels is the list passed to the
	 * adapter's constructor.
	 */
	private ArrayList<BusinessModel> businessModels, filteredModels;
	ExploreRecylerAdapter adapter;
	CustomProgressDialog mCustomProgressDialog;
	/**
	 * Index into adapter.getItems() of the item a pending place request is about.
	 * updatePlaceHandler reads it when the reply arrives; it is -1 until the first tap.
	 */
	int selectedPosition = -1;
	/**
	 * Every setFilter call in this class passes this city, so the search text only narrows results
	 * within it.
	 */
	private String selectedCity = "Hyderabad";
	ActionBar actionBar;

	/**
	 * The lists are created here and later cleared and refilled, never reassigned, so the adapter
	 * keeps working on the same filteredModels object.
	 */
	public ExploreFragment() {
		businessModels = new ArrayList<>();
		filteredModels = new ArrayList<>();
	}

	/**
	 * Sends app_type, the login token ("" if none is stored) and the location and business ids of
	 * the item at position to the my-place create service. Position indexes the adapter's current
	 * items, not businessModels, so it matches the row the user tapped.
	 */
	private void createPlaceRequest(int position) {
		selectedPosition = position;
		mCustomProgressDialog = new CustomProgressDialog(getActivity());
		mCustomProgressDialog.show("");
		JSONObject request = new JSONObject();
		List<BusinessModel> businessModels = adapter.getItems();
		try {
			request.put("app_type", "consumer");
			request.put(
					"token",
					getActivity().getSharedPreferences("login_pref",
							Context.MODE_PRIVATE).getString("token", ""));
			request.put("location_id",
					businessModels.get(position).locationId);
			request.put("business_id",
					businessModels.get(position).businessId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PriloApp priloApp = PriloApp.getInstance();
		new BaseWebService(getActivity(), priloApp.moduleMyPlace(), priloApp
				.serviceCreateMyPlace(), request.toString(),
				updatePlaceHandler);
	}

	// Delete place
	private void deletePlaceRequest(int position) {

		mCustomProgressDialog = new CustomProgressDialog(getActivity());
		mCustomProgressDialog.show("");
		JSONObject request = new JSONObject();
		try {
			SharedPreferences preferencesUser = getActivity()
					.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
			request.put("app_type", "consumer");
			request.put(
					"token",
					getActivity().getSharedPreferences("login_pref",
							Context.MODE_PRIVATE).getString("token", ""));
			request.put("business_id",
					adapter.getItems().get(position).businessId);
			request.put("location_id", adapter.getItems().get(position).locationId);
			request.put("user_id", preferencesUser.getString("user_id", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PriloApp priloApp = PriloApp.getInstance();
		new BaseWebService(getActivity(), priloApp.moduleMyPlace(), priloApp
				.serviceDeleteMyPlace(), request.toString(),
				updatePlaceHandler);
	}

	private void initializeComponents(View view) {
		// The fragment must be hosted by MainActivity; otherwise this cast throws
		// ClassCastException.
		actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setIcon(R.drawable.ic_prilo);

		recyclerViewBusiness = (RecyclerView) view
				.findViewById(R.id.recyclerViewBusiness);
		adapter = new ExploreRecylerAdapter(this, filteredModels);
		recyclerViewBusiness.setAdapter(adapter);
		recyclerViewBusiness.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		recyclerViewBusiness
				.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

		adapter.setOnAddBtnListener(this);

		// The fetch result comes back through updateExplore, because this fragment is passed as
		// the ExplorerListener.
		new ExploreWebService(getActivity(), "", "", this);

		// Google Analytics
		Tracker tracker = AnalyticsTrackers.getInstance().get(
				AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : Explore");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void callBusinessDetails(int position, BusinessModel businessModel) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the search view is never set up.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_activity_business, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMI = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchMI);
		searchView.setOnQueryTextListener(this);
		searchView.setIconified(true);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));

		// While search is open, the home icon is hidden and the app bar scroll flags are set to 0
		// so the toolbar stays in place; onClose and onDestroyView restore SCROLL | ENTER_ALWAYS.
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setDisplayShowHomeEnabled(false);
				((MainActivity) getActivity()).params
						.setScrollFlags(0);
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				actionBar.setDisplayShowHomeEnabled(true);
				((MainActivity) getActivity()).params
						.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
								| AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
				// Returning false lets SearchView run its default close handling.
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_explore, container,
				false);
		initializeComponents(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.removeObservers();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the action bar in case the view is destroyed while search is still open.
		actionBar.setDisplayShowHomeEnabled(true);
		((MainActivity) getActivity()).params
				.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
						| AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
	}

	@Override
	public boolean onQueryTextChange(String string) {
		// TextUtils.isEmpty also treats null as empty, so a null query is turned into "".
		if (TextUtils.isEmpty(string))
			adapter.setFilter("", selectedCity);
		else
			adapter.setFilter(string, selectedCity);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView's default handling, using the searchable
		// info set above.
		return false;
	}

	@Override
	public void selectedCity(int position, String city) {
		selectedCity = city;
		// A new city clears the text filter, so the list shows every business for that city.
		adapter.setFilter("", selectedCity);
	}

	public void updateSearchResults(int size) {
		// Does nothing once the view is gone; otherwise it switches between the no-results layout
		// and the list.
		if (getView() != null) {
			if (size == 0) {
				getView().findViewById(R.id.layoutNoResults).setVisibility(
						View.VISIBLE);
				recyclerViewBusiness.setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.layoutNoResults).setVisibility(
						View.GONE);
				recyclerViewBusiness.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shared by create and delete. On status "200" it flips the userFlag of the item at
	 * selectedPosition to match the server. For example, a flag of true sends a delete, and a 200
	 * reply sets the flag to false and shows the absence message.
	 */
	private ResponseListener updatePlaceHandler = new ResponseListener() {
		@Override
		public void onFailure(RetrofitError error) {
			mCustomProgressDialog.dismiss("");
		}

		@Override
		public void onSuccess(String response) {
			mCustomProgressDialog.dismiss("");
			try {
				List<BusinessModel> businessModels = adapter.getItems();
				JSONObject jsonObject = new JSONObject(response);
				// optString returns "" for a missing status, so such a reply takes the error
				// branch.
				if (jsonObject.optString("status").equals("200")) {
					String toastMsg = "";
					if (businessModels.get(selectedPosition).userFlag) {
						businessModels.get(selectedPosition).userFlag = false;
						toastMsg = getString(R.string.msg_my_absence);
					} else {
						toastMsg = getString(R.string.msg_occupied_place);
						businessModels.get(selectedPosition).userFlag = true;
					}
					// Redraws the row so its add button shows the new flag.
					adapter.updateAddPlace(selectedPosition);
					Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG)
							.show();
				} else {
					Utils.displayAlertDialog(getActivity(),
							getString(R.string.alert_title_error),
							jsonObject.optString("message"),
							getString(R.string.alert_action_ok), false, "",
							null);
				}
			} catch (JSONException e) {
				mCustomProgressDialog.dismiss("");
				Utils.displayAlertDialog(getActivity(),
						getString(R.string.alert_title_error),
						getString(R.string.alert_msg_technical_error),
						getString(R.string.alert_action_ok), false, "", null);
			}
		}
	};

	// Explore Add item click
	@Override
	public void addButtonListener(int position) {
		selectedPosition = position;
		final List<BusinessModel> businessModels = adapter.getItems();
		// A true userFlag means the place is already added, so the tap removes it; otherwise it
		// adds it.
		if (businessModels.get(position).userFlag)
			deletePlaceRequest(position);
		else
			createPlaceRequest(position);
	}

	@Override
	public void update(Observable observable, Object o) {

	}

	@Override
	public void updateExplore(ArrayList<BusinessModel> businessModels) {
		// A reply that comes after the user left this screen has no activity to show it in.
		if (!isAdded())
			return;
		// A null result leaves both lists unchanged, but the filter below is still reapplied.
		if (businessModels != null) {
			// Replaces what an earlier fetch loaded, in both lists.
			this.businessModels.clear();
			this.filteredModels.clear();
			this.businessModels.addAll(businessModels);
			this.filteredModels.addAll(businessModels);
			// Holds distinct cities in first-seen order. For example, businesses in [A, B] and [B,
			// C] give [A, B, C].
			ArrayList<String> cities = new ArrayList<>();

			for (BusinessModel businessModel : businessModels) {
				ArrayList<LocationsModel> locationsModels = businessModel.locationsModels;
				if (locationsModels != null) {
					for (LocationsModel locationsModel : locationsModels) {
						if (!cities.contains(locationsModel.city))
							cities.add(locationsModel.city);
					}
				}
			}
			((MainActivity) getActivity()).updateCities(cities, this);
		}
		// Refills the adapter's view of the data for the current city with no search text.
		adapter.setFilter("", selectedCity);
	}
}
