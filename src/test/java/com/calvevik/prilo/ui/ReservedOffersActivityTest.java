/*
 * Robolectric tests of the reserved offers screen opened from the More tab. Before each test,
 * setUp posts straight to the app server as the logged-in user: it reserves offers 1 and 7, adds
 * business 4 to my places, and then builds the main screen. rows turns the list into one string of
 * "name / business /points; " entries, so a whole list is compared at once. The second test also
 * switches the reported network to none to check the cached offline list, then restores it.
 */
package com.calvevik.prilo.ui;

import static com.calvevik.prilo.ui.OfferDetailsActivityTest.latestAlert;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.next;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.row;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.shown;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReservedOffersActivityTest extends LoggedInTest {
    /**
     * Built fresh in setUp for each test and used by openFromMoreTab.
     */
    private MainActivity main;

    /** What the logged-in user does on other screens (or another phone): a service called with their token. */
    private static void call(String service, String fields) throws IOException {
        // The token comes from "login_pref", and is an empty string if none is stored.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0).getString("token", "");
        // The base URL comes from the system property "prilo.app.url"; if the property is unset,
        // the string starts with "null" and the URL constructor throws MalformedURLException.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("prilo.app.url") + "/" + service).openConnection();
        // Turning output on makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Connection", "close"); // no reuse of a kept-alive connection to an earlier test's server
        try (OutputStream out = connection.getOutputStream()) {
            // The body is built by concatenation, so fields must already be valid JSON members
            // with escaped quotes, such as "offer_id":"1"; the token is inserted as it is.
            out.write(("{\"app_type\":\"consumer\",\"token\":\"" + token + "\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test, including during setUp.
        assertEquals(200, connection.getResponseCode());
    }

    @Before
    public void setUp() throws Exception {
        // Offer 1 is reserved before offer 7, and the tests expect offer 1's row first and offer
        // 7's row at index 1.
        call("offers/redeem", "\"offer_id\":\"1\"");
        call("myplace/create", "\"business_id\":\"4\"");
        call("offers/redeem", "\"offer_id\":\"7\"");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ReservedOffersActivity openFromMoreTab() throws InterruptedException {
        // Tab 3 is the More tab, whose button must start the screen that next() then takes.
        main.getTabLayout().getTabAt(3).select();
        TestSupport.settle();
        main.findViewById(R.id.btnReservedOffers).performClick();
        ReservedOffersActivity reserved = next(main, ReservedOffersActivity.class);
        TestSupport.settle();
        return reserved;
    }

    private static String rows(ReservedOffersActivity reserved) {
        RecyclerView list = (RecyclerView) reserved.findViewById(R.id.activity_reserved_offers_recycler_view);
        StringBuilder names = new StringBuilder();
        // The loop runs to the adapter count while row() reads laid-out children; the two agree
        // only while every row fits in the 5000 pixel height.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            names.append(text(row, R.id.txt_offer_name)).append(" / ").append(text(row, R.id.row_reserved_offers_txt_business_name))
                    .append(" /").append(text(row, R.id.row_reserved_offers_txt_business_offers_point)).append("; ");
        }
        return names.toString();
    }

    private static void remove(ReservedOffersActivity reserved, int i) throws InterruptedException {
        row((RecyclerView) reserved.findViewById(R.id.activity_reserved_offers_recycler_view), i).findViewById(R.id.btn_reserved_offer_remove).performClick();
        TestSupport.settle();
    }

    @Test
    public void moreTabListsReservedOffersAndDropsARemovedOne() throws Exception {
        ReservedOffersActivity reserved = openFromMoreTab();
        assertEquals("Free dessert with any main course / Saffron Spice Kitchen / 100; Buy one coffee, get one free / Bean There Cafe / 40; ", rows(reserved));
        // Removing row 0 twice empties the list; the no-data text then shows and the list is
        // hidden.
        remove(reserved, 0);
        assertEquals("Buy one coffee, get one free / Bean There Cafe / 40; ", rows(reserved));
        remove(reserved, 0);
        assertEquals("", rows(reserved));
        assertTrue(shown(reserved, R.id.activity_reserved_offers_txt_no_data) && !shown(reserved, R.id.activity_reserved_offers_recycler_view));
    }

    @Test
    public void aRefusedRemovalKeepsTheRowAndOfflineTheCachedOffersShow() throws Exception {
        main.getTabLayout().getTabAt(1).select();
        TestSupport.settle();
        ReservedOffersActivity reserved = openFromMoreTab();
        // Offer 7's reservation is removed on the server behind the open screen, so removing its
        // row (index 1) is refused with the server's message and both rows stay.
        call("redeem/remove", "\"offer_id\":\"7\"");
        remove(reserved, 1);
        assertEquals("Notice: You have not reserved this offer.", latestAlert());
        assertEquals(2, ((RecyclerView) reserved.findViewById(R.id.activity_reserved_offers_recycler_view)).getAdapter().getItemCount());

        // The offers list fetched on the Offers tab is the cache the screen falls back on.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored; with null as the active network, the
        // screen treats the device as offline.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReservedOffersActivity offline = openFromMoreTab();
        assertEquals("Free dessert with any main course / Saffron Spice Kitchen / 100; Buy one coffee, get one free / Bean There Cafe / 40; ", rows(offline));

        // A reservation removed online leaves the offline list too.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, a fresh screen removes row 0, offer 1; the offline list that follows must
        // no longer contain it.
        remove(openFromMoreTab(), 0);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Buy one coffee, get one free / Bean There Cafe / 40; ", rows(openFromMoreTab()));
    }
}
