/*
 * Drives MainActivity under Robolectric against the server and logged-in user that LoggedInTest
 * prepares before each test. It checks what each of the four tabs lists, how spinners and search
 * narrow those lists, which screen and extras a tap starts, and what logging out does. Requests
 * answer off the main thread and post back, so the helpers idle the main looper after acting, and
 * waitFor polls a condition for up to ten seconds. All helpers read views from the one field main,
 * which openMain or the test itself must assign first. The expected counts and texts come from the
 * data the server is seeded with.
 */
package com.calvevik.prilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.AboutUsActivity;
import com.calvevik.prilo.ui.ExploreFragment;
import com.calvevik.prilo.ui.HelpActivity;
import com.calvevik.prilo.ui.MyZoopCardActivity;
import com.calvevik.prilo.ui.NotificationsActivity;
import com.calvevik.prilo.ui.OffersFragment;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.PlaceActivity;
import com.calvevik.prilo.ui.ProfileActivity;
import com.calvevik.prilo.ui.ReservedOffersActivity;
import com.calvevik.prilo.ui.SettingsActivity;
import com.calvevik.prilo.ui.SplashActivity;
import com.calvevik.prilo.webservice.RedeemOfferWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The main screen and its four tabs and logging out, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LoggedInTest {
    /**
     * Robolectric's application context; the tests read shared preferences through it and cast it
     * to PriloApplication to reach the database helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        waitFor(() -> !app.getSharedPreferences("user_pref", 0).getString("user_first_name", "").isEmpty());
    }

    /**
     * Polls against a deadline 10_000 ms ahead: each pass idles the main looper so posted
     * callbacks run, then sleeps 5 ms so background work can progress. The loop also ends at the
     * deadline, so the final assertTrue checks the condition once more and fails with "waited 10
     * s" instead of returning quietly. The condition may be evaluated many times, so it must have
     * no side effects.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("waited 10 s", condition.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the wait then holds
     * until the My Places list has at least one row, meaning the first tab's fetch has been shown.
     */
    private void openMain() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(R.id.activity_my_places_recyclerView_businesses).getAdapter().getItemCount() > 0);
    }

    /**
     * Gives null when the id is not in the current hierarchy, such as the list of a tab not yet
     * shown; selectTab's condition checks for null for that reason.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    /**
     * Idling after select lets the tab's fragment transaction commit. A listId of 0 means the tab
     * has no list to wait on, which is how the More tab is selected; otherwise it waits until that
     * list exists and has rows.
     */
    private void selectTab(int tab, int listId) throws InterruptedException {
        main.getTabLayout().getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        if (listId != 0)
            waitFor(() -> list(listId) != null && list(listId).getAdapter().getItemCount() > 0);
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out at a
     * fixed 320 by 2000 to bind view holders. A position that falls outside that height has no
     * holder, so findViewHolderForAdapterPosition gives null and the itemView access throws.
     */
    private View row(int listId, int position) {
        RecyclerView list = list(listId);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void search(String query) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) main.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next queued started intent from the shadow, so each call consumes one; calls must
     * follow the order of the clicks, and with nothing queued the result is null and getComponent
     * throws.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void myPlacesShowsBannerAndPlacesAndOpensThem() throws Exception {
        openMain();
        ViewPager banner = (ViewPager) main.findViewById(R.id.activity_my_places_view_pager);
        // The banner gets its adapter separately from the places list that openMain waited on, so
        // it needs its own wait.
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(4, banner.getAdapter().getCount());

        assertEquals(3, list(R.id.activity_my_places_recyclerView_businesses).getAdapter().getItemCount());
        View first = row(R.id.activity_my_places_recyclerView_businesses, 0);
        assertEquals("Saffron Spice Kitchen", text(first, R.id.txtName));
        assertEquals("120", text(first, R.id.txtPoints));
        // The place row passes the whole BusinessModel as the "business" parcelable; the id of the
        // first row is "1", and isMyPlaces is true because the row comes from the My Places list.
        first.performClick();
        Intent place = nextStarted();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("1", ((BusinessModel) place.getParcelableExtra("business")).businessId);
        assertTrue(place.getBooleanExtra("isMyPlaces", false));

        banner.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent offer = nextStarted();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", ((OffersModel) offer.getParcelableExtra("offerDetails")).offerId);

        // The View Offers button on a place row moves to tab index 2 and puts ExploreFragment into
        // container_main.
        row(R.id.activity_my_places_recyclerView_businesses, 2).findViewById(R.id.btnViewOffers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.getTabLayout().getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof ExploreFragment);
    }

    @Test
    public void offersFilterBySpinnerAndSearchAndOpenAnOffer() throws Exception {
        openMain();
        selectTab(1, R.id.recycler_offers);
        RecyclerView offers = list(R.id.recycler_offers);
        assertEquals(8, offers.getAdapter().getItemCount());
        // The offer spinner narrows the 8 offers to 5 at position 1 and to 1 at position 2;
        // position 0 brings back all 8.
        select(R.id.spinner_offer, 1);
        assertEquals(5, offers.getAdapter().getItemCount());
        select(R.id.spinner_offer, 2);
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("Flat 500 off on purchases above 3000", text(row(R.id.recycler_offers, 0), R.id.txt_offer));
        select(R.id.spinner_offer, 0);
        assertEquals(8, offers.getAdapter().getItemCount());

        search("indiranagar");
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("Complimentary foot massage", text(row(R.id.recycler_offers, 0), R.id.txt_offer));
        // The "position" extra is the index in the filtered list, so the only match is 0 even
        // though its offer id is "8".
        row(R.id.recycler_offers, 0).performClick();
        Intent offer = nextStarted();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("8", ((OffersModel) offer.getParcelableExtra("offerDetails")).offerId);
        assertEquals(0, offer.getIntExtra("position", -1));

        search("no such offer");
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtSearchMessageOffer).getVisibility());
        // Clearing the query hides the no-match message and restores all 8 rows, so search filters
        // from the full list.
        search("");
        assertEquals(View.GONE, main.findViewById(R.id.txtSearchMessageOffer).getVisibility());
        assertEquals(8, offers.getAdapter().getItemCount());
    }

    /** Add, then remove, the same row, which is not at the same index in the unsorted list. */
    @Test
    public void exploreAddsAndRemovesThePlaceOfTheTappedRow() throws Exception {
        openMain();
        selectTab(2, R.id.recyclerViewBusiness);
        RecyclerView businesses = list(R.id.recyclerViewBusiness);
        // The city spinner starts on the logged-in user's city, and Explore lists that city's 3
        // places.
        assertEquals("Hyderabad", ((Spinner) main.findViewById(R.id.spinner_nav)).getSelectedItem());
        assertEquals(3, businesses.getAdapter().getItemCount());
        View cafe = row(R.id.recyclerViewBusiness, 0);
        assertEquals("Bean There Cafe", text(cafe, R.id.txtName));

        // Each step reads row 0 anew, because the adapter rebinds rows after the server answers
        // and an earlier view may have been recycled; the button swaps between btnAdd and btnAdded
        // as each answer arrives.
        cafe.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> row(R.id.recyclerViewBusiness, 0).findViewById(R.id.btnAdded).getVisibility() == View.VISIBLE);
        row(R.id.recyclerViewBusiness, 0).findViewById(R.id.btnAdded).performClick();
        waitFor(() -> row(R.id.recyclerViewBusiness, 0).findViewById(R.id.btnAdd).getVisibility() == View.VISIBLE);

        selectTab(0, 0);
        waitFor(() -> list(R.id.activity_my_places_recyclerView_businesses).getAdapter().getItemCount() > 0);
        RecyclerView places = list(R.id.activity_my_places_recyclerView_businesses);
        // After adding and then removing, My Places still has its 3 places, with the same first
        // two rows in order.
        assertEquals(3, places.getAdapter().getItemCount());
        assertEquals("Saffron Spice Kitchen", text(row(R.id.activity_my_places_recyclerView_businesses, 0), R.id.txtName));
        assertEquals("Golden Threads Boutique", text(row(R.id.activity_my_places_recyclerView_businesses, 1), R.id.txtName));
    }

    @Test
    public void exploreFiltersByCityAndTextAndOpensAPlace() throws Exception {
        openMain();
        selectTab(2, R.id.recyclerViewBusiness);
        RecyclerView businesses = list(R.id.recyclerViewBusiness);
        // Search matches the locality and, as "FASHION" shows, other text without regard to case;
        // "spa" matches nothing in the current city and shows layoutNoResults.
        search("madhapur");
        assertEquals(1, businesses.getAdapter().getItemCount());
        search("FASHION");
        assertEquals("Golden Threads Boutique", text(row(R.id.recyclerViewBusiness, 0), R.id.txtName));
        search("spa");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoResults).getVisibility());

        // Changing the city hides the no-results layout and lists that city's two rows.
        select(R.id.spinner_nav, 1);
        assertEquals("Bengaluru", ((Spinner) main.findViewById(R.id.spinner_nav)).getSelectedItem());
        assertEquals(View.GONE, main.findViewById(R.id.layoutNoResults).getVisibility());
        assertEquals(2, businesses.getAdapter().getItemCount());
        View spa = row(R.id.recyclerViewBusiness, 0);
        assertEquals("Blue Lotus Spa", text(spa, R.id.txtName));
        spa.findViewById(R.id.linContent).performClick();
        Intent place = nextStarted();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("5", ((BusinessModel) place.getParcelableExtra("business")).businessId);
        // getBooleanExtra defaults to true here, so passing shows the extra is present and false
        // for a row from Explore.
        assertFalse(place.getBooleanExtra("isMyPlaces", true));
    }

    /**
     * On the Explore tab a list fetched anew replaces the one shown, each location matches by its
     * own city and locality, and an answer that comes after Explore was left is dropped.
     */
    @Test
    public void exploreTakesEachAnswerWholeAndOnlyWhileShown() throws Exception {
        openMain();
        // Explore is opened and left at once for More, so its request can answer while Explore is
        // not shown; settle runs before Explore is reopened and the list is checked.
        main.getTabLayout().getTabAt(2).select();
        main.getTabLayout().getTabAt(3).select();
        TestSupport.settle();
        selectTab(2, R.id.recyclerViewBusiness);
        ExploreFragment explore = (ExploreFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_main);
        // Gson parses this leniently, so the unquoted keys and single quotes are accepted. The one
        // business has a Hyderabad location in Madhapur and a Koramangala location with an empty
        // city.
        explore.updateExplore(new Gson().fromJson("[{business_id:'9', business_name:'Two Towns', location_data:["
                + "{location_city:'Hyderabad', location_address2:'Madhapur'}, {location_city:'', location_address2:'Koramangala'}]}]",
                new TypeToken<ArrayList<BusinessModel>>() { }.getType()));
        RecyclerView businesses = list(R.id.recyclerViewBusiness);
        // One row shows the new list replaced what was shown rather than being added to it.
        assertEquals(1, businesses.getAdapter().getItemCount());
        search("koramangala");
        // Koramangala matches nothing because its location's city is empty, not the selected city;
        // each location is matched by its own city and locality.
        assertEquals(0, businesses.getAdapter().getItemCount());
    }

    /** The same for the Offers tab, where an offer without a business name still matches. */
    @Test
    public void offersTakeEachAnswerWholeAndSearchEachOfferOnItsOwn() throws Exception {
        openMain();
        selectTab(1, R.id.recycler_offers);
        OffersFragment offers = (OffersFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_main);
        // Offer 21 has no business_name and a Madhapur location in Hyderabad; offer 22 has a
        // business name but an empty city and locality.
        offers.updateOffers(new Gson().fromJson("[{offer_id:'21', offer_name:'Tea for two', location_data:[{location_city:'Hyderabad', location_address2:'Madhapur'}]},"
                + " {offer_id:'22', offer_name:'Samosa', business_name:'Chai Point', location_data:[{location_city:'', location_address2:''}]}]",
                new TypeToken<ArrayList<OffersModel>>() { }.getType()));
        assertEquals(2, list(R.id.recycler_offers).getAdapter().getItemCount());
        search("madhapur");
        // Only offer 21 matches, so a missing business name does not stop an offer from matching,
        // and offer 22 is not matched through any other offer's location.
        assertEquals(1, list(R.id.recycler_offers).getAdapter().getItemCount());
        assertEquals("Tea for two", text(row(R.id.recycler_offers, 0), R.id.txt_offer));
    }

    @Test
    public void extrasWithoutATabOpenMyPlaces() throws Exception {
        // The intent carries "notification" but no tab extra, and the activity still opens on tab
        // 0.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", "1")).setup().get();
        assertEquals(0, main.getTabLayout().getSelectedTabPosition());
    }

    @Test
    public void moreTabShowsCountsAndOpensItsLinks() throws Exception {
        RedeemOfferWebService.RedeemListener ignore = new RedeemOfferWebService.RedeemListener() {
            public void unableToRedeem() { }
            public void updateRedeem(int pos, String points) { }
        };
        // Built without openMain, so this test does not wait for the My Places list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each reservation waits until total_offers in "user_pref" reaches the next count, "1"
        // then "2", so the More tab later reads a stored total of 2; the listener ignores both
        // callbacks.
        new RedeemOfferWebService(main, "1", 0, ignore);
        waitFor(() -> "1".equals(app.getSharedPreferences("user_pref", 0).getString("total_offers", "")));
        new RedeemOfferWebService(main, "7", 0, ignore);
        waitFor(() -> "2".equals(app.getSharedPreferences("user_pref", 0).getString("total_offers", "")));
        PriloApplication application = (PriloApplication) app;
        application.getDatabaseHelper().insertNotifications("New", "1", "Saffron Spice Kitchen", "offer", "An offer");
        application.getDatabaseHelper().insertNotifications("Newer", "2", "Bean There Cafe", "business", "A place");
        // Three notifications are inserted and one has its status updated, and the More tab's
        // count reads 2.
        application.getDatabaseHelper().updateNotificationStatus(1);
        application.getDatabaseHelper().insertNotifications("Newest", "3", "Bean There Cafe", "business", "Another");

        selectTab(3, 0);
        // The name and city shown come from the logged-in user's stored profile.
        assertEquals("Ravi Kumar", ((TextView) main.findViewById(R.id.txtConsumerName)).getText().toString());
        assertEquals("Hyderabad", ((TextView) main.findViewById(R.id.txtToggleLocation)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.txtTotalReservedOffers)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.txtNotificationsCount)).getText().toString());

        // The two arrays pair by index: clicking links[i] must start screens[i], and each click
        // consumes exactly one started intent.
        int[] links = {R.id.btnProfile, R.id.btnReservedOffers, R.id.btnSettings, R.id.btnAboutUs, R.id.btnHelp, R.id.btnNotifications};
        Class<?>[] screens = {ProfileActivity.class, ReservedOffersActivity.class, SettingsActivity.class, AboutUsActivity.class,
                HelpActivity.class, NotificationsActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void fabOpensMyCardAndTabsSwapTheirIcons() throws Exception {
        openMain();
        main.findViewById(R.id.fabMyCard).performClick();
        Intent card = nextStarted();
        assertEquals(MyZoopCardActivity.class.getName(), card.getComponent().getClassName());
        // The card screen gets its title through the "name" extra.
        assertEquals("My Zoop Card", card.getStringExtra("name"));

        selectTab(1, R.id.recycler_offers);
        TabLayout tabs = main.getTabLayout();
        // Selecting Offers gives its tab the selected icon and puts the plain icon back on My
        // Places; getCreatedFromResId identifies which drawable resource each icon came from.
        assertEquals(R.drawable.ic_offers_selected, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_places, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        // On the Offers tab the card button is hidden and the offer spinner is shown.
        assertEquals(View.GONE, main.findViewById(R.id.fabMyCard).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.spinner_offer).getVisibility());
    }

    @Test
    public void logOutClearsPreferencesAndDatabaseAndGoesToSplash() throws Exception {
        openMain();
        // Visiting Offers first stores offers in the database, so the empty getAllOffers("") after
        // logout shows they were cleared.
        selectTab(1, R.id.recycler_offers);
        PriloApplication application = (PriloApplication) app;
        application.getDatabaseHelper().insertNotifications("New", "1", "Saffron Spice Kitchen", "offer", "An offer");
        selectTab(3, 0);
        main.findViewById(R.id.btnLogout).performClick();
        // Logout completes asynchronously; the activity finishing marks its end.
        waitFor(() -> main.isFinishing());

        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Splash is started with FLAG_ACTIVITY_CLEAR_TOP, and both preference files and the
        // notifications and offers tables are empty.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(app.getSharedPreferences("login_pref", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("user_pref", 0).getAll().isEmpty());
        assertEquals(0, application.getDatabaseHelper().getNotificationsCount());
        assertTrue(application.getDatabaseHelper().getAllOffers("").isEmpty());
    }

    @Test
    public void logOutRefusedByTheServerKeepsTheUserLoggedIn() throws Exception {
        openMain();
        selectTab(3, 0);
        // commit() writes the token synchronously, so the logout request sends "expired" and the
        // server refuses it.
        app.getSharedPreferences("login_pref", 0).edit().putString("token", "expired").commit();
        main.findViewById(R.id.btnLogout).performClick();
        // The refusal shows a support AlertDialog; after it the activity stays open and the token
        // and user preferences are unchanged.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        assertFalse(main.isFinishing());
        assertEquals("expired", app.getSharedPreferences("login_pref", 0).getString("token", ""));
        assertEquals("Ravi", app.getSharedPreferences("user_pref", 0).getString("user_first_name", ""));
    }

    /** Offline, each tab shows what the last answers left in the database. */
    @Test
    public void offlineTabsShowCachedData() throws Exception {
        openMain();
        // Visiting Offers and Explore while online stores their answers in the database for the
        // offline run below.
        selectTab(1, R.id.recycler_offers);
        selectTab(2, R.id.recyclerViewBusiness);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a freshly built MainActivity reads only from the database; main
        // now points to this second activity, so the helpers below act on it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager banner = (ViewPager) main.findViewById(R.id.activity_my_places_view_pager);
        assertEquals(4, banner.getAdapter().getCount());
        // Offline, the banner still has 4 pages and My Places shows 1 row.
        assertEquals(1, list(R.id.activity_my_places_recyclerView_businesses).getAdapter().getItemCount());

        selectTab(1, R.id.recycler_offers);
        assertEquals(8, list(R.id.recycler_offers).getAdapter().getItemCount());
        selectTab(2, R.id.recyclerViewBusiness);
        assertEquals(3, list(R.id.recyclerViewBusiness).getAdapter().getItemCount());
        assertEquals("Bean There Cafe", text(row(R.id.recyclerViewBusiness, 0), R.id.txtName));
        // Offline, the new activity has shown a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
