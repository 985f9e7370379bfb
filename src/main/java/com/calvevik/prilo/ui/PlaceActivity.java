/*
 * Shows one business with its details, its offers and its points, and lets the user add it as a
 * place. The business comes either from the parcelable "business" extra or, when the screen is
 * opened with a "notification" id, from ExploreWebService, whose first result reaches
 * updateExplore. Both paths then call setToolBar and initializeComponents. initializeComponents
 * fills the header, starts the offer fetch answered by updateOffers, and sets redeemStatus, which
 * is true only for a place the user has not added and did not open from their own places. In that
 * state the add button posts to the my-place service, and updatePlaceHandler switches the screen
 * to the added state. The adapter reports point changes back through setPointListener.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.BusinessOffersRecylerAdapter;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.ExploreWebService;
import com.calvevik.prilo.webservice.OffersWebService;
import com.calvevik.prilo.webservice.ResponseListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;

public class PlaceActivity extends AppCompatActivity implements BusinessOffersRecylerAdapter.redeemPointCountInterface, ExploreWebService.ExplorerListener, OffersWebService.OffersListener {

    /**
     * Null until the extra is read or updateExplore delivers a model; most methods dereference it
     * without a check.
     */
    BusinessModel businessModel;
    PriloApplication priloApplication;
    TextView lblAward, txtAward, txtTitle;
    Button btnAdd;
    /**
     * Kept from onCreateOptionsMenu; it is null until the menu is created, which may happen before
     * or after initializeComponents.
     */
    Menu menu;
    /**
     * Created in initializeComponents; updateOffers appends to it.
     */
    private ArrayList<OffersModel> listOffers;
    BusinessOffersRecylerAdapter adapter;

    CustomProgressDialog mCustomProgressDialog;
    private RecyclerView recyclerViewPlace;

    /**
     * True when the place can still be added; it also decides whether the history item is shown
     * and is passed to the adapter.
     */
    boolean redeemStatus = false;

    /**
     * Static, so it is shared by all instances of this class; setPointListener recomputes it from
     * businessModel.points before each use.
     */
    private static int businessPoint = 0;
    /**
     * Nonzero only when the screen was opened from a notification; it selects the fetch path in
     * onCreate and the back behaviour.
     */
    private int business_id = 0;

    private void initializeComponents() {
        priloApplication = (PriloApplication) getApplication();
        recyclerViewPlace = (RecyclerView) findViewById(R.id.place_recyclerView);
        // Parses as (isMyPlaces || userFlag) ? false : true, so it is true only when both are
        // false; for example, userFlag true gives false.
        redeemStatus = getIntent().getBooleanExtra("isMyPlaces", false) || businessModel.userFlag ? false : true;
        listOffers = new ArrayList<>();
        adapter = new BusinessOffersRecylerAdapter(this, listOffers, recyclerViewPlace, redeemStatus, businessModel.points);
        adapter.setPointCountInterface(this);
        recyclerViewPlace.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewPlace.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerViewPlace.setAdapter(adapter);

        try {

            // Requests only this business's offers; the results arrive in updateOffers.
            new OffersWebService(this, "business_id=" + businessModel.businessId, true, this);

            txtAward = (TextView) findViewById(R.id.palcetoolbar_awerd);
            lblAward = (TextView) findViewById(R.id.palcetoolbar_txt_awerd);
            btnAdd = (Button) findViewById(R.id.btnAdd);

            ((TextView) findViewById(R.id.lblPlaceName)).setText(businessModel.businessName);
            ((TextView) findViewById(R.id.lblMall)).setText(businessModel.categoryName);

            ((TextView) findViewById(R.id.lblOffers)).setText(String.valueOf(businessModel.totalOffers));
            // An empty points value is shown as "0".
            txtAward.setText(TextUtils.isEmpty(businessModel.points) ? "0" : businessModel.points);

            TextView txtLastEarned = (TextView) findViewById(R.id.txtLastEarned);

            // lastEarnedDate is parsed with the pattern yyyy-MM-dd hh:mm:ss and shown as dd MMM
            // yyyy; on a ParseException the label keeps its layout text.
            if (!TextUtils.isEmpty(businessModel.lastEarnedDate)) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                Date date = null;

                try {
                    date = originalFormat.parse(businessModel.lastEarnedDate);
                    txtLastEarned.setText(getString(R.string.palceActivity_txtLastEarnedValue, targetFormat.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                txtLastEarned.setText(getString(R.string.palceActivity_txtLastEarnedHeader));
            }

            final ImageView imgPriloPlaceType = (ImageView) findViewById(R.id.imgPlaceType);

            // The place-type icon and the last-earned line appear only for a place the user has
            // already added.
            if (businessModel.userFlag) {
                imgPriloPlaceType.setVisibility(View.VISIBLE);
                txtLastEarned.setVisibility(View.VISIBLE);
            } else {
                imgPriloPlaceType.setVisibility(View.GONE);
                txtLastEarned.setVisibility(View.GONE);
            }

            String type = businessModel.businessType;

            // platinum and gold match ignoring case; any other non-empty type gets the silver
            // icon, and a null or empty type clears the image.
            if (type != null && !TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase("platinum")) {
                    imgPriloPlaceType.setImageResource(R.drawable.ic_role_platinum);
                } else if (type.equalsIgnoreCase("gold")) {
                    imgPriloPlaceType.setImageResource(R.drawable.ic_role_gold);
                } else {
                    imgPriloPlaceType.setImageResource(R.drawable.ic_role_silver);
                }
            } else {
                imgPriloPlaceType.setImageBitmap(null);
            }

            final ImageView imgPlaceHeader = (ImageView) findViewById(R.id.imgPlaceHeader);
            if (TextUtils.isEmpty(businessModel.businessImage)) {
                imgPlaceHeader.setImageResource(R.drawable.header_image);
            } else {

                String uri = businessModel.businessImage;

                // Picasso shows header_image while loading and on error, and onError sets it again
                // explicitly.
                Picasso.with(this).load(uri).fit().error(R.drawable.header_image).
                        placeholder(R.drawable.header_image).into(imgPlaceHeader, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        imgPlaceHeader.setImageResource(R.drawable.header_image);

                    }
                });
            }

            final ImageView imgPlaceLogo = (ImageView) findViewById(R.id.imgPlaceCompanyLogo);
            if (TextUtils.isEmpty(businessModel.imageUrl)) {
                imgPlaceLogo.setImageResource(R.drawable.image_logo);
            } else {
                String uri = businessModel.imageUrl;

                // The logo gets the same fallback handling with image_logo.
                Picasso.with(this).load(uri).fit().error(R.drawable.image_logo).
                        placeholder(R.drawable.image_logo).into(imgPlaceLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        imgPlaceLogo.setImageResource(R.drawable.image_logo);

                    }
                });
            }

            // Only for a place not yet added: the button sends an add request, and the points
            // labels stay hidden until that request succeeds.
            if (redeemStatus) {
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mCustomProgressDialog = new CustomProgressDialog(PlaceActivity.this);
                        mCustomProgressDialog.show("");

                        JSONObject jObject = new JSONObject();
                        try {
                            // The token is read from the login_pref preferences, with an empty
                            // string as the default when none is stored.
                            SharedPreferences loginPreference = getSharedPreferences("login_pref",
                                    MODE_PRIVATE);

                            jObject.put("app_type", "consumer");
                            jObject.put("token", loginPreference.getString("token", ""));
                            jObject.put("business_id", businessModel.businessId);

                        } catch (JSONException e) {
                            // After a JSONException the request is still sent with whatever fields
                            // were put before the error.
                            e.printStackTrace();
                        }
                        PriloApp app = PriloApp.getInstance();
                        // The response goes to updatePlaceHandler, which dismisses the progress
                        // dialog on each path.
                        BaseWebService webService = new BaseWebService(PlaceActivity.this, app.moduleMyPlace(), app.serviceCreateMyPlace(), jObject.toString(), updatePlaceHandler);
                    }
                });

                txtAward.setVisibility(View.GONE);
                lblAward.setVisibility(View.GONE);
                btnAdd.setVisibility(View.VISIBLE);
                // If the menu already exists, the history item is hidden here; otherwise
                // onCreateOptionsMenu hides it when it runs.
                if (menu != null)
                    menu.findItem(R.id.fav).setVisible(false);
            }
        } catch (Exception e) {
            // Any exception while building the screen shows a generic no-data alert; the analytics
            // hit below is sent either way.
            Utils.displayAlertDialog(this, getString(R.string.lbl_error), getString(R.string.no_data_found), getString(R.string.ok), false, "", null);
        }

        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.setScreenName("Consumer : BusinessDetails");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Handles the add-place response; the status field is compared as the string "200", not as a
     * number.
     */
    ResponseListener updatePlaceHandler = new ResponseListener() {

        @Override
        public void onSuccess(String string) {

            mCustomProgressDialog.dismiss("");

            try {
                JSONObject object = new JSONObject(string);
                String status = object.optString("status");

                if (status.equals("200")) {

                    String message = object.optString("message");

                    // Switches the screen to the added state: points shown, add button hidden and
                    // history item visible.
                    txtAward.setVisibility(View.VISIBLE);
                    lblAward.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                    menu.findItem(R.id.fav).setVisible(true);
                    businessModel.userFlag = true;
                    // The adapter's flag is redeemStatus's sense: set for a place not added.
                    adapter.setUserFlag(!businessModel.userFlag);
                    adapter.notifyDataSetChanged();
                    // Sets the application's add-place observer value to true after the model flag
                    // has been updated.
                    priloApplication.getAddPlaceObserver().setValue(true);
                    Utils.displayAlertDialog(PlaceActivity.this, getString(R.string.success), message, getString(R.string.ok), false, "", null);
                } else {

                    // Any status other than "200" shows the server's message as an error.
                    String message = object.optString("message");
                    Utils.displayAlertDialog(PlaceActivity.this, getString(R.string.lbl_error), message, getString(R.string.ok), false, "", null);
                }

            } catch (JSONException e) {
                // A response body that is not valid JSON shows the generic no-data alert.
                mCustomProgressDialog.dismiss("");
                Utils.displayAlertDialog(PlaceActivity.this, getString(R.string.lbl_error), getString(R.string.no_data_found), getString(R.string.ok), false, "", null);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {

            // A network failure only closes the dialog; no message is shown and the add button
            // stays visible.
            mCustomProgressDialog.dismiss("");
        }

    };

    private void setToolBar() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.placeToolbar);
        txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle1);
        setSupportActionBar(toolbar);
        // Title display is turned off just below, so the name is actually shown through txtTitle.
        toolbar.setTitle(businessModel.businessName);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true, true);

        txtTitle.setText(businessModel.businessName);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed, so the sum is 0 only when collapsed; for example, range 400
                // with offset -400. Collapsed shows the pink logo, txtTitle and a white toolbar;
                // any other offset gives a transparent toolbar without them.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitleEnabled(true);

                    toolbar.setLogo(R.drawable.ic_logopink);
                    txtTitle.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundResource(R.color.white);
                } else {
                    toolbar.setLogo(null);
                    txtTitle.setVisibility(View.GONE);
                    toolbar.setBackgroundResource(android.R.color.transparent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity as usual; a screen opened from a notification then also
        // starts MainActivity, so going back leads to the main screen.
        super.onBackPressed();
        if (business_id != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // The back transition is applied on every back press, including the notification path.
        overridePendingTransition(R.anim.activity_prev_enter_anim, R.anim.activity_prev_exit_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place);

        // Extras are read only on first creation. After recreation business_id comes from the
        // saved state.
        if (savedInstanceState != null) {
            // Restores the id that onSaveInstanceState stored under the same key.
            business_id = savedInstanceState.getInt("notification");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                business_id = 0;
            } else {
                if (extras.getString("notification") != null) {
                    // The extra is a string and must hold an integer; opening from it also marks
                    // all stored notifications as read.
                    business_id = Integer.parseInt(extras.getString("notification"));
                    ((PriloApplication) getApplication()).getDatabaseHelper().markAllNotificationStatusRead();
                }
            }
        }

        if (business_id == 0) {
            // Without a notification id, the business comes directly from the intent.
            businessModel = getIntent().getParcelableExtra("business");
            setToolBar();
            initializeComponents();
        } else {
            // The screen is built later in updateExplore, once the business arrives.
            new ExploreWebService(this, "business_id=" + business_id, "", this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a recreated activity takes the same path in onCreate.
        outState.putInt("notification", business_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_place, menu);

        // Hidden while a place can still be added; the success handler shows it again.
        if (redeemStatus) {
            menu.findItem(R.id.fav).setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is only created once the business details are available
        if (adapter != null) {
            adapter.removeObservers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // After handling up, control falls through to the superclass call below.
            onBackPressed();
        } else if (item.getItemId() == R.id.fav) {
            // Opens the activity history for this business.
            Intent intent = new Intent(PlaceActivity.this, ActivityHistoryActivity.class);
            intent.putExtra("name", businessModel.businessName);
            intent.putExtra("businessId", businessModel.businessId);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_next_enter_anim, R.anim.activity_next_exit_anim);
            return true;
        } else if (item.getItemId() == R.id.bookmark) {
            // Opens this business's locations, passing along its location list.
            Intent intent = new Intent(PlaceActivity.this, LocationsActivity.class);
            intent.putExtra("name", businessModel.businessName);
            intent.putExtra("businessId", businessModel.businessId);
            intent.putParcelableArrayListExtra("businessLocations", businessModel.locationsModels);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_next_enter_anim, R.anim.activity_next_exit_anim);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter with a number of points and a type: type 0 subtracts and any other
     * type adds.
     */
    @Override
    public void setPointListener(int points, int type) {
        // points must hold an integer, possibly padded with spaces. An empty value counts as 0.
        businessPoint = TextUtils.isEmpty(businessModel.points) ? 0 : Integer.parseInt(businessModel.points.toString().trim());
        // Example with points "50": 20 with type 0 gives 30; 60 with type 0 leaves 50, because the
        // total would drop below zero; 20 with type 1 gives 70.
        if (type == 0) {
            if (businessPoint > 0) {
                if (businessPoint >= points)
                    businessPoint = businessPoint - points;
            }
        } else {
            businessPoint = businessPoint + points;
        }
        // Written back to the model so the next call starts from the new total.
        businessModel.points = businessPoint + "";
        txtAward.setText(businessModel.points);
    }

    /**
     * Sets only the label; businessModel.points is unchanged, so setPointListener keeps working
     * from the model's value.
     */
    public void updateBusinessPoints(String points) {
        txtAward.setText(points);
    }

    @Override
    public void updateExplore(ArrayList<BusinessModel> models) {
        // An empty result leaves the screen unbuilt.
        if (!models.isEmpty()) {
            businessModel = models.get(0);
            setToolBar();
            initializeComponents();
        }
    }

    @Override
    public void updateOffers(ArrayList<OffersModel> models) {
        if (models != null) {
            // Appends to the existing list, then re-sorts all of it.
            listOffers.addAll(models);
            Collections.sort(listOffers, new Comparator<OffersModel>() {
                @Override
                public int compare(OffersModel lhs, OffersModel rhs) {

                    int lhsPoints = 0;
                    int rhsPoints = 0;

                    try {
                        // A null or unparseable offerPoint counts as 0; for example, "30", "abc"
                        // and "10" sort as "abc", "10", "30". Collections.sort is stable, so ties
                        // keep their arrival order.
                        lhsPoints = Integer.parseInt(lhs.offerPoint);
                    } catch (Exception e) {
                    }

                    try {
                        rhsPoints = Integer.parseInt(rhs.offerPoint);
                    } catch (Exception e) {
                    }

                    return lhsPoints - rhsPoints;
                }
            });

            // After the refresh, the offers label shows the list size in place of the model's
            // totalOffers.
            adapter.notifyDataSetChanged();

            ((TextView) findViewById(R.id.lblOffers)).setText(String.valueOf(listOffers.size()));
        }
    }
}
