/*
 * Shows the details of a single offer, with controls to redeem it, undo a redemption, favorite or
 * unfavorite it, view its locations and share it. The offer arrives either as a parcel in the
 * launching intent or, when a "notification" extra carries an offer id, from OffersWebService,
 * which calls back updateOffers. Either way setToolBar and then initializeComponents fill the
 * screen from offersModel, so that field must be set before either runs. Each button starts a web
 * service that reports back through one of the listener methods, which flip the model flag, notify
 * the shared application observers and save the offer through the database helper.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.FavoriteOfferWebService;
import com.calvevik.prilo.webservice.OffersWebService;
import com.calvevik.prilo.webservice.RedeemOfferWebService;
import com.calvevik.prilo.webservice.RemoveRedeemOfferWebService;
import com.calvevik.prilo.webservice.UnFavoriteOfferWebService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own click listener and the callback target for every offer web service it
 * starts, so each result arrives in one of the methods at the end of the class.
 */
public class OfferDetailsActivity extends AppCompatActivity implements View.OnClickListener, FavoriteOfferWebService.FavoriteOfferListener, OffersWebService.OffersListener, RedeemOfferWebService.RedeemListener, RemoveRedeemOfferWebService.RemoveRedeemListener, UnFavoriteOfferWebService.UnFavoriteOfferListener, Observer {

    /**
     * Nonzero only when the screen was opened from a notification; it then decides both how the
     * offer is loaded and whether Back returns to MainActivity.
     */
    private int offerId = 0;
    /**
     * The offer on screen; it is null until the intent parcel or the web service result is
     * assigned, and the listener callbacks toggle its flags in place.
     */
    private OffersModel offersModel;
    private TextView txtAllLocation, txtTermsAndCondition;
    private Button btnRedeem, btnRemove;
    private ImageView imgFavorite;
    private PriloApplication priloApplication;

    /**
     * Binds the views, fills them from offersModel and decides which action buttons show; it
     * dereferences offersModel throughout, so it only runs after the model is set.
     */
    private void initializeComponents() {
        priloApplication = (PriloApplication) getApplication();
        txtAllLocation = (TextView) findViewById(R.id.offer_details_all_locations);
        txtTermsAndCondition = (TextView) findViewById(R.id.offer_details_terms_and_conditions);
        btnRedeem = (Button) findViewById(R.id.offer_details_btn_redeem);
        btnRemove = (Button) findViewById(R.id.offer_details_btn_remove);
        findViewById(R.id.offer_details_show_terms_and_conditions).setOnClickListener(this);
        txtAllLocation.setOnClickListener(this);
        txtTermsAndCondition.setOnClickListener(this);
        btnRedeem.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        imgFavorite = (ImageView) findViewById(R.id.offer_details_favorite);
        imgFavorite.setOnClickListener(this);
        TextView txtOfferName = (TextView) findViewById(R.id.offer_details_offer_name);
        TextView txtBusinessName = (TextView) findViewById(R.id.offer_details_business_name);
        TextView txtOfferPoints = (TextView) findViewById(R.id.offer_details_offer_reward_points);
        TextView txtOfferDescription = (TextView) findViewById(R.id.offer_details_description);
        txtOfferName.setText(offersModel.offerName);
        txtBusinessName.setText(offersModel.businessName);
        txtOfferPoints.setText(offersModel.offerPoint);
        txtOfferDescription.setText(Html.fromHtml(offersModel.offerDescription));
        txtTermsAndCondition.setText(Html.fromHtml(offersModel.offerTerms));
        txtTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // With no location count the label reads all locations; with one it shows "locality, city"
        // of the first location, falling back to all locations if the list is missing or empty;
        // with more it asks for a pick or offers to see all, depending on multiLocation.
        if (offersModel.locationCount == 0) {
            txtAllLocation.setText(R.string.ALL_LOCATIONS);
        } else if (offersModel.locationCount == 1) {
            try {
                txtAllLocation.setText(String.format("%s, %s", offersModel.locationsModels.get(0).locality, offersModel.locationsModels.get(0).city));
            } catch (Exception e) {
                txtAllLocation.setText(R.string.ALL_LOCATIONS);
            }
        } else {
            if (offersModel.multiLocation) {
                txtAllLocation.setText(R.string.SELECT_LOCATION);
            } else
                txtAllLocation.setText(R.string.SEE_ALL);
        }
        //check redeem button visibility
        boolean dateAdjustRedeemForSpecialDay = false;
        // For birthday and anniversary offers the stored dates are compared as "ddMM" strings
        // against today and tomorrow. On 31 December, for example, today is "3112" and tomorrow is
        // "0101", because the lenient Calendar rolls day 32 into the next month and year.
        SharedPreferences settings = getSharedPreferences("user_pref", MODE_PRIVATE);
        final String birthDate = settings.getString("consumer_birthdate", "");
        String anniversary = settings.getString("consumer_anniversary", "");
        if (offersModel.offerTypeCode.equalsIgnoreCase("birth_date") || offersModel.offerTypeCode.equalsIgnoreCase("anniversary")) {
            if (TextUtils.isEmpty(birthDate) && birthDate.contains("0000")) {
                // ignore
            } else if (TextUtils.isEmpty(anniversary) && anniversary.contains("0000")) {
                // ignore
            } else {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMM", Locale.getDefault());
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
                    boolean flag = birthDate.equalsIgnoreCase(simpleDateFormat.format(new Date())) || birthDate.equalsIgnoreCase(simpleDateFormat.format(new Date(c.getTimeInMillis())));
                    if (!flag) {
                        flag = anniversary.equalsIgnoreCase(simpleDateFormat.format(new Date())) || anniversary.equalsIgnoreCase(simpleDateFormat.format(new Date(c.getTimeInMillis())));
                    }
                    // A match on either date marks a special day, which lets the redeem button
                    // show without the points check below.
                    dateAdjustRedeemForSpecialDay = flag;
                } catch (Exception e1) {
                    // ignore
                }
            }
        }

        // When myPlaceFlag is false neither button shows. A redeemed offer shows only Remove.
        // Otherwise Redeem shows on a special day, or when business points plus the stored
        // "zoop_points" reach the offer points: 40 plus 70 gives 110, which is enough for a
        // 100-point offer.
        if (offersModel.myPlaceFlag) {
            if (offersModel.redeem) {
                btnRemove.setVisibility(View.VISIBLE);
                btnRedeem.setVisibility(View.GONE);
            } else {
                if (dateAdjustRedeemForSpecialDay) {
                    btnRedeem.setVisibility(View.VISIBLE);
                    btnRemove.setVisibility(View.GONE);
                } else {
                    btnRedeem.setVisibility(View.VISIBLE);
                    btnRemove.setVisibility(View.GONE);
                    long userPoint = 0L;
                    try {
                        // If "zoop_points" does not parse, userPoint stays 0, so the business
                        // points are dropped too and Redeem shows only for a zero-point offer.
                        userPoint = offersModel.businessPoints + Long.valueOf(settings.getString("zoop_points", "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty offerPoint counts as 0, so such an offer passes the check even with
                    // no points.
                    if (userPoint >= Long.valueOf(TextUtils.isEmpty(offersModel.offerPoint) ? "0" : offersModel.offerPoint)) {
                        btnRedeem.setVisibility(View.VISIBLE);
                    } else {
                        btnRedeem.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            btnRemove.setVisibility(View.GONE);
            btnRedeem.setVisibility(View.GONE);
        }
        // favorite option here
        if (offersModel.favoriteFlag) {
            imgFavorite.setImageResource(R.drawable.ic_favorite_);
        } else {
            imgFavorite.setImageResource(R.drawable.ic_favorite);
        }
        //image loading
        final ImageView imgHeader = (ImageView) findViewById(R.id.offer_details_image_header);
        if (offersModel.offerImage != null) {
            // The literal text "null" counts as no image, just like null or empty, and the default
            // business image is used.
            if (!TextUtils.isEmpty(offersModel.offerImage) && !offersModel.offerImage.equalsIgnoreCase("null")) {
                Picasso.with(this).load(offersModel.offerImage).fit().error(R.drawable.business_default).placeholder(R.drawable.business_default).into(imgHeader, new Callback() {
                    @Override
                    public void onSuccess() {
                        // ignore
                    }

                    @Override
                    public void onError() {
                        imgHeader.setImageResource(R.drawable.business_default);
                    }
                });
            } else {
                imgHeader.setImageResource(R.drawable.business_default);
            }
        } else {
            imgHeader.setImageResource(R.drawable.business_default);
        }

        //offer dates
        String endDate = "";
        // The end date is formatted first because the "Valid between" line below reuses it. If the
        // end date fails to parse, endDate stays empty and that line ends with "and ".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            Date resultDate = sdf.parse(offersModel.offerEndDate);
            int d = Integer.parseInt(new SimpleDateFormat("dd", Locale.getDefault()).format(resultDate));
            // The day suffix from Utils.getSuffix is wrapped in quotes, so SimpleDateFormat prints
            // it as literal text between the day number and the month.
            sdf = new SimpleDateFormat("dd'" + Utils.getSuffix(d) + "' MMM yyyy", Locale.getDefault());
            endDate = sdf.format(resultDate);
            txtOfferDescription = (TextView) findViewById(R.id.offers_details_expiry_date);
            txtOfferDescription.setText(String.format("Expires on: %s", endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The start date is parsed and formatted the same way. If it fails to parse, the validity
        // line keeps its layout text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            Date resultDate = sdf.parse(offersModel.offerStartDate);
            int d = Integer.parseInt(new SimpleDateFormat("dd", Locale.getDefault()).format(resultDate));
            sdf = new SimpleDateFormat("dd'" + Utils.getSuffix(d) + "' MMM yyyy", Locale.getDefault());
            txtOfferDescription = (TextView) findViewById(R.id.offer_details_between_date);
            txtOfferDescription.setText(String.format("Valid between %s and %s", sdf.format(resultDate), endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //tracker
        Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // A screen view is sent each time the screen is populated, including the delayed load
        // after the notification fetch.
        t.setScreenName("Consumer : OfferDetails");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sets up the collapsing app bar. The expanded title is made transparent, and the custom title
     * view, logo and solid background appear only once the bar is fully collapsed.
     */
    private void setToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.offer_details_collapsing_toolbar);
        collapsingToolbarLayout.setTitle(getIntent().getStringExtra("name"));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setTitle(getIntent().getStringExtra("name"));
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.offer_details_app_bar_layout);
        appBarLayout.setExpanded(true, true);
        final TextView txtTitle = (TextView) findViewById(R.id.offer_details_title);
        txtTitle.setText(offersModel.offerName);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar is fully collapsed when the offset reaches minus the total scroll range,
                // so the sum is zero.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitleEnabled(true);
                    toolbar.setLogo(R.drawable.app_logo_small);
                    collapsingToolbarLayout.setTitle(getIntent().getStringExtra("name"));
                    toolbar.setLogoDescription(getIntent().getStringExtra("name"));
                    txtTitle.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundResource(R.color.colorPrimary);
                } else {
                    txtTitle.setVisibility(View.GONE);
                    toolbar.setLogo(null);
                    // Within 150 px of collapsing, the toolbar is tinted with RGB (0,145,134) at
                    // an alpha of 0 to 100 as the bar collapses. Farther out it stays transparent.
                    if (appBarLayout.getTotalScrollRange() + verticalOffset < 150) {
                        // For a scroll range of 300 and an offset of -200, the sum of 100 is under
                        // 150, so the factor is 200 * 100 / 300 = 66 and the toolbar gets alpha
                        // 66.
                        int factor = (-verticalOffset * 100) / appBarLayout.getTotalScrollRange();
                        toolbar.setBackgroundColor(Color.argb(factor, 0, 145, 134));
                    } else {
                        toolbar.setBackgroundResource(android.R.color.transparent);
                    }
                }
            }
        });
    }

    /**
     * Shares the offer name, business name and the HTML description reduced to trimmed plain text,
     * through the system chooser.
     */
    private void shareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, offersModel.offerName + "\n" + offersModel.businessName + "\n\n" + Html.fromHtml(offersModel.offerDescription).toString().trim());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. An activity opened from a notification then starts
        // MainActivity, so the user lands in the app instead of leaving it.
        super.onBackPressed();
        if (offerId != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // The closing animation is applied after finishing in either case, so both back paths use
        // the same transition.
        overridePendingTransition(R.anim.offers_anim_in, R.anim.offers_anim_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.offer_details_all_locations) {
            Intent intent = new Intent(OfferDetailsActivity.this, LocationsActivity.class);
            intent.putExtra("name", offersModel.businessName);
            intent.putExtra("businessId", offersModel.businessId);
            intent.putParcelableArrayListExtra("businessLocations", offersModel.locationsModels);
            intent.putExtra("offerId", offersModel.offerId);
            startActivity(intent);
            overridePendingTransition(R.anim.locations_anim_in, R.anim.locations_anim_out);
        } else if (v.getId() == R.id.offer_details_show_terms_and_conditions) {
            // Hiding uses INVISIBLE, which keeps the text's space in the layout, while showing
            // works from either GONE or INVISIBLE.
            if (txtTermsAndCondition.getVisibility() == View.VISIBLE) {
                txtTermsAndCondition.setVisibility(View.INVISIBLE);
            } else if (txtTermsAndCondition.getVisibility() == View.GONE || txtTermsAndCondition.getVisibility() == View.INVISIBLE) {
                txtTermsAndCondition.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.offer_details_btn_redeem) {
            // The list position from the launching intent, or -1 when absent, is handed to the web
            // service and echoed back in the callback.
            int offerPosition = getIntent().getIntExtra("position", -1);
            new RedeemOfferWebService(this, offersModel.offerId, offerPosition, this);
        } else if (v.getId() == R.id.offer_details_btn_remove) {
            int offerPosition = getIntent().getIntExtra("position", -1);
            new RemoveRedeemOfferWebService(this, offersModel.offerId, offerPosition, this);
        } else if (v.getId() == R.id.offer_details_favorite) {
            int offerPosition = getIntent().getIntExtra("position", -1);
            // The current favoriteFlag picks the request, and the callback flips the flag, so
            // repeated taps alternate between favoriting and unfavoriting.
            if (!offersModel.favoriteFlag) {
                new FavoriteOfferWebService(this, offersModel.offerId, offerPosition, this);
            } else {
                new UnFavoriteOfferWebService(this, offersModel.offerId, offerPosition, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        // The notification id is read only on a fresh start. After recreation it comes from the
        // saved state.
        if (savedInstanceState != null) {
            // After recreation the id comes from the saved state, so the notification extra is not
            // parsed again.
            offerId = savedInstanceState.getInt("notification");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                offerId = 0;
            } else {
                // The id arrives as a string extra and is parsed to an int. Opening from a
                // notification marks all stored notifications as read.
                if (extras.getString("notification") != null) {
                    offerId = Integer.parseInt(extras.getString("notification"));
                    ((PriloApplication) getApplication()).getDatabaseHelper().markAllNotificationStatusRead();
                }
            }
        }
        // A zero id means the offer is already in the intent, so the screen is built at once.
        // Otherwise building waits for the web service to call updateOffers.
        if (offerId == 0) {
            offersModel = getIntent().getParcelableExtra("offerDetails");
            setToolBar();
            initializeComponents();
        } else {
            new OffersWebService(this, "offer_id=" + offerId, true, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved so that a recreated activity takes the same loading path and Back
        // behavior.
        outState.putInt("notification", offerId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offer_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed, so the notification case returns to
        // MainActivity too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_share_it) {
            shareIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void unableToFavorite() {
    }

    @Override
    public void updateFavorite(int offerPosition) {
        // The favorite callback always shows the filled icon and flips the flag. The observer
        // receives false here and true on unfavorite, and the changed offer is saved.
        imgFavorite.setImageResource(R.drawable.ic_favorite_);
        offersModel.favoriteFlag = !offersModel.favoriteFlag;
        priloApplication.getFavoriteObserver().setValue(false);
        priloApplication.getDatabaseHelper().updateOffers(offersModel);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void unableToUnFavorite() {
    }

    @Override
    public void updateUnFavorite(int offerPosition) {
        // Mirror of updateFavorite: it shows the outline icon, flips the flag back, signals the
        // observer with true and saves the offer.
        imgFavorite.setImageResource(R.drawable.ic_favorite);
        offersModel.favoriteFlag = !offersModel.favoriteFlag;
        priloApplication.getFavoriteObserver().setValue(true);
        priloApplication.getDatabaseHelper().updateOffers(offersModel);
    }

    @Override
    public void updateOffers(ArrayList<OffersModel> offersModelsList) {
        // An empty result leaves offersModel null and the screen unpopulated, since setToolBar and
        // initializeComponents both need a model.
        if (!offersModelsList.isEmpty()) {
            offersModel = offersModelsList.get(0);
            setToolBar();
            initializeComponents();
        }
    }

    @Override
    public void unableToRedeem() {
    }

    @Override
    public void updateRedeem(int offerPosition, String zoopPoint) {
        // The buttons are swapped according to the redeem state before it is flipped: a
        // not-yet-redeemed offer now shows Remove. The returned points then go to the redeem
        // observer.
        if (!offersModel.redeem) {
            btnRemove.setVisibility(View.VISIBLE);
            btnRedeem.setVisibility(View.GONE);
        } else {
            btnRemove.setVisibility(View.GONE);
            btnRedeem.setVisibility(View.VISIBLE);
        }
        offersModel.redeem = !offersModel.redeem;
        priloApplication.getRedeemOfferObserver().setBusinessPoints(zoopPoint);
        priloApplication.getRedeemOfferObserver().setValue(true);
        priloApplication.getDatabaseHelper().updateOffers(offersModel);
    }

    @Override
    public void removeRedeem(int offerPosition, String zoopPoint) {
        // The same swap as updateRedeem, but the observer is signaled with false to mark a
        // removal, and the offer with its flipped redeem flag is saved.
        if (!offersModel.redeem) {
            btnRemove.setVisibility(View.VISIBLE);
            btnRedeem.setVisibility(View.GONE);
        } else {
            btnRemove.setVisibility(View.GONE);
            btnRedeem.setVisibility(View.VISIBLE);
        }
        offersModel.redeem = !offersModel.redeem;
        priloApplication.getRedeemOfferObserver().setBusinessPoints(zoopPoint);
        priloApplication.getRedeemOfferObserver().setValue(false);
        priloApplication.getDatabaseHelper().updateOffers(offersModel);
    }

    @Override
    public void unableToRemoveRedeem() {
    }
}
