/*
 * Robolectric tests take one offer through favouriting, redeeming and removing on its details
 * screen. They check which action button shows for set mixes of cost, points, my-places
 * membership, redeemed state and offer type, and check that a second, stale screen shows the
 * server's refusal and keeps its state. The package-private static helpers build screens, read
 * views and read dialogs, and the other screen tests in this package import them statically. After
 * each click that the screen answers later, the tests call TestSupport.settle before they assert.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;
import com.calvevik.prilo.model.OffersModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailsActivityTest extends LoggedInTest {
    /** The activity that from started last, built from a parcelled copy of its intent, as the system hands it over. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent Robolectric recorded for the last startActivity;
        // if nothing was started it returns null and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back puts the extras through their parcel
        // code, so the new screen gets a rebuilt copy and not the sender's objects.
        // setDataPosition(0) rewinds the parcel first; without it, createFromParcel would read
        // from the end.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copied extras are unmarshalled lazily, so they need a class loader that can find the
        // app's own Parcelable classes.
        copy.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /**
     * Opens the screen the way a notification tap does: only the offer id travels, in the
     * "notification" extra, and the screen is settled before it is returned.
     */
    static OfferDetailsActivity byNotification(String offerId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferDetailsActivity.class).putExtra("notification", offerId);
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class, intent).setup().get();
        TestSupport.settle();
        return details;
    }

    static String latestAlert() {
        // Casts the latest dialog, so a null or non-AlertDialog latest dialog fails here; the
        // result joins title and message, for example "Success: Offer redeemed successfully.".
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(R.id.alertTitle)).getText() + ": " + ((TextView) alert.findViewById(android.R.id.message)).getText();
    }

    /** The view id in an activity or under a view. */
    static View view(Object in, int id) {
        // Activity and View both have findViewById but share no type that declares it, so the
        // Object is dispatched with instanceof; anything that is not an Activity must be a View or
        // the cast throws.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static boolean shown(Object in, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false; an id that is not found
        // throws a NullPointerException.
        return view(in, id).getVisibility() == View.VISIBLE;
    }

    /** Row i of the list, laid out as on a screen. */
    static View row(RecyclerView list, int i) {
        // The raw ints pass as measure specs of mode UNSPECIFIED because their top bits are zero.
        // Measuring and laying out on a 1000 by 5000 area makes the list bind its rows before they
        // are read, even right after the data changed. getChildAt counts laid-out children, and
        // these match adapter positions only while every row fits and the list is not scrolled.
        list.measure(1000, 5000);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(i);
    }

    static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    static int heart(ImageView view) {
        // The heart is identified by the drawable resource it was created from, so the tests
        // compare it with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the offer in the first row of the Offers tab (index 1) and checks each change on the
     * details screen, on the list row and in storage.
     */
    @Test
    public void offerFromTheOffersTabIsFavouritedRedeemedAndReleased() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabLayout().getTabAt(1).select();
        TestSupport.settle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_offers);
        list.getChildAt(0).performClick();
        OfferDetailsActivity details = next(main, OfferDetailsActivity.class);
        assertEquals("Free dessert with any main course", text(details, R.id.offer_details_offer_name));
        // 120 business points and 50 stored zoop points cover the 100 the offer costs.
        assertTrue(shown(details, R.id.offer_details_btn_redeem));

        details.findViewById(R.id.offer_details_favorite).performClick();
        TestSupport.settle();
        assertEquals(R.drawable.ic_favorite_, heart((ImageView) details.findViewById(R.id.offer_details_favorite)));
        // row() lays out the list again, so the row is rebound and must show the new heart as
        // well.
        assertEquals(R.drawable.ic_favorite_, heart((ImageView) row(list, 0).findViewById(R.id.img_favorite)));
        // The flag is read back from the local database with the selection "offer_id=1".
        assertTrue(((PriloApplication) details.getApplication()).getDatabaseHelper().getAllOffers("offer_id=1").get(0).favoriteFlag);

        details.findViewById(R.id.offer_details_btn_redeem).performClick();
        TestSupport.settle();
        assertEquals("Success: Offer redeemed successfully.", latestAlert());
        assertTrue(shown(details, R.id.offer_details_btn_remove) && !shown(details, R.id.offer_details_btn_redeem));
        // The count in "user_pref" reads "1" after the redeem and "0" after the remove, so both
        // actions update it.
        assertEquals("1", details.getSharedPreferences("user_pref", 0).getString("total_offers", ""));

        details.findViewById(R.id.offer_details_btn_remove).performClick();
        TestSupport.settle();
        assertTrue(shown(details, R.id.offer_details_btn_redeem) && !shown(details, R.id.offer_details_btn_remove));
        assertEquals("0", details.getSharedPreferences("user_pref", 0).getString("total_offers", ""));
    }

    /**
     * Gson template: %s is the cost, %d the business points, %b the myplace flag, %b the user
     * (redeemed) flag and %s the type code. The single quotes and unquoted names rely on the
     * lenient parsing that Gson's fromJson(String) applies.
     */
    private static final String OFFER = "{offer_id:'9', offer_name:'Test', offer_description:'', offer_terms:'', offer_point:'%s', offer_start_date:'2024-01-10 00:00:00', offer_end_date:'2030-12-31 11:59:59',"
            + " business_points:%d, myplace_flag:%b, user_flag:%b, offer_type_code:'%s', location_count:0}";

    /** Whether the offer screen shows Redeem (R), Remove (X) or neither (-). */
    private String buttons(String cost, long businessPoints, boolean myPlace, boolean redeemed, String type) {
        // The offer is built here and not fetched, so only the values passed in decide the
        // buttons; the screen receives it in the "offerDetails" extra.
        OffersModel offer = new Gson().fromJson(String.format(OFFER, cost, businessPoints, myPlace, redeemed, type), OffersModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferDetailsActivity.class).putExtra("offerDetails", offer);
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class, intent).setup().get();
        // Redeem is checked first, so the result is "R" if both buttons were visible.
        return shown(details, R.id.offer_details_btn_redeem) ? "R" : shown(details, R.id.offer_details_btn_remove) ? "X" : "-";
    }

    /**
     * Calendar.add rolls the month and year over; for example, day 5 of month 3 formats as "0503".
     */
    private static String ddMM(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("ddMM", Locale.getDefault()).format(day.getTime());
    }

    @Test
    public void redeemShowsForEnoughPointsInMyPlacesOrOnTheSpecialDay() {
        // Zoop points are set to 60, the birthday to tomorrow and the anniversary to the day
        // after, all as ddMM strings.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_pref", 0).edit().putString("zoop_points", "60")
                .putString("consumer_birthdate", ddMM(1)).putString("consumer_anniversary", ddMM(2)).commit();
        // Business points of 40 plus zoop points of 60 make exactly 100, so Redeem shows; a cost
        // of 101 is one point short; a cost of 10 is covered, but the place is not in my places; a
        // redeemed offer shows Remove even though 500 is not covered.
        assertEquals("R", buttons("100", 40, true, false, "regular"));
        assertEquals("-", buttons("101", 40, true, false, "regular"));
        assertEquals("-", buttons("10", 40, false, false, "regular"));
        assertEquals("X", buttons("500", 0, true, true, "regular"));
        // The birthday is tomorrow: shown whatever the points; two days ahead: the points decide.
        assertEquals("R", buttons("500", 0, true, false, "birth_date"));
        app.getSharedPreferences("user_pref", 0).edit().putString("consumer_birthdate", ddMM(2)).commit();
        assertEquals("-", buttons("500", 0, true, false, "birth_date"));
        // With the anniversary today, an anniversary offer costing 500 shows Redeem with no
        // business points, while a regular offer with the same numbers does not, so the day lifts
        // the points rule only for its own offer type.
        app.getSharedPreferences("user_pref", 0).edit().putString("consumer_anniversary", ddMM(0)).commit();
        assertEquals("R", buttons("500", 0, true, false, "anniversary"));
        assertEquals("-", buttons("500", 0, true, false, "regular"));
    }

    /**
     * Both screens open offer 1. Each action succeeds on the first screen, so the second screen,
     * still showing the old state, sends a repeat that the server refuses; the asserted alerts
     * carry the server's own wording.
     */
    @Test
    public void refusalsOnAStaleScreenShowTheServersMessageAndKeepTheScreen() throws Exception {
        OfferDetailsActivity first = byNotification("1");
        OfferDetailsActivity second = byNotification("1");

        first.findViewById(R.id.offer_details_favorite).performClick();
        TestSupport.settle();
        second.findViewById(R.id.offer_details_favorite).performClick();
        TestSupport.settle();
        assertEquals("Prilo: This offer is already in your favourites.", latestAlert());
        // ic_favorite, with no trailing underscore, is the unfavourited icon; ic_favorite_ is the
        // icon shown after a successful favourite.
        assertEquals(R.drawable.ic_favorite, heart((ImageView) second.findViewById(R.id.offer_details_favorite)));

        first.findViewById(R.id.offer_details_btn_redeem).performClick();
        TestSupport.settle();
        second.findViewById(R.id.offer_details_btn_redeem).performClick();
        TestSupport.settle();
        assertEquals("Notice: You have already reserved this offer.", latestAlert());
        assertTrue(shown(second, R.id.offer_details_btn_redeem) && !shown(second, R.id.offer_details_btn_remove));
    }
}
