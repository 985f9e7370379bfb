/*
 * Robolectric tests of the place screen, opened from the first row of the Explore tab (index 2) or
 * by a notification. They add the place to my places, then redeem and remove its offers both on
 * the list rows and through the offer details screen. The row, visibility, text and intent helpers
 * come from OfferDetailsActivityTest, and buttons turns each row's state into one letter, so a
 * whole list can be asserted as a string such as "RR-".
 */
package com.calvevik.prilo.ui;

import static com.calvevik.prilo.ui.OfferDetailsActivityTest.latestAlert;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.next;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.row;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.shown;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest extends LoggedInTest {
    /** The place screen as a notification about business id opens it. */
    static PlaceActivity byNotification(String businessId) throws InterruptedException {
        // Same as the offer screen's notification opener, but the "notification" extra carries a
        // business id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class).putExtra("notification", businessId);
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
        TestSupport.settle();
        return place;
    }

    /** Redeem (R), Remove (X) or neither (-) on row i. */
    static String buttons(RecyclerView list, int i) {
        View row = row(list, i);
        // These are the per-row ids, which differ from the details screen's ids; Redeem wins if
        // both buttons are visible.
        return row.findViewById(R.id.btnRedeem).getVisibility() == View.VISIBLE ? "R" : row.findViewById(R.id.btnRemove).getVisibility() == View.VISIBLE ? "X" : "-";
    }

    @Test
    public void placeFromExploreIsAddedToMyPlacesAndItsOfferRedeemed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabLayout().getTabAt(2).select();
        TestSupport.settle();
        RecyclerView businesses = (RecyclerView) main.findViewById(R.id.recyclerViewBusiness);
        View cafe = row(businesses, 0);
        assertEquals("Bean There Cafe", text(cafe, R.id.txtName));
        // The click goes to the row's linContent view, and next() fails unless that click started
        // a PlaceActivity.
        cafe.findViewById(R.id.linContent).performClick();
        PlaceActivity place = next(main, PlaceActivity.class);
        TestSupport.settle();
        RecyclerView offers = (RecyclerView) place.findViewById(R.id.place_recyclerView);
        // Before the add, the add button shows and the points badge palcetoolbar_awerd is hidden;
        // the offer row shows no button because the place is not yet one of my places.
        assertTrue(shown(place, R.id.btnAdd) && !shown(place, R.id.palcetoolbar_awerd));
        assertEquals("-", buttons(offers, 0));

        place.findViewById(R.id.btnAdd).performClick();
        TestSupport.settle();
        assertEquals("Success: Bean There Cafe has been added to your places.", latestAlert());
        assertTrue(!shown(place, R.id.btnAdd) && shown(place, R.id.palcetoolbar_awerd));
        // row() lays out the Explore list again, so its first row is rebound and must show the
        // added marker.
        assertTrue(shown(row(businesses, 0), R.id.btnAdded));
        // No business points yet, but the 50 stored zoop points cover the 40 the offer costs.
        assertEquals("R", buttons(offers, 0));

        row(offers, 0).findViewById(R.id.btnRedeem).performClick();
        TestSupport.settle();
        assertEquals("X", buttons(offers, 0));
        // Stored zoop points of 50 minus the offer's cost of 40 leave "10".
        assertEquals("10", place.getSharedPreferences("user_pref", 0).getString("zoop_points", ""));
        row(offers, 0).findViewById(R.id.btnRemove).performClick();
        TestSupport.settle();
        assertEquals("R", buttons(offers, 0));
    }

    /**
     * Opens place 1 by notification. It checks the offer order and the buttons, a refused birthday
     * redeem, and a redeem on the details screen that must update the place screen still open
     * behind it.
     */
    @Test
    public void offersRunByCostAndARedeemOnTheOfferScreenFollowsBackToTheRow() throws Exception {
        PlaceActivity place = byNotification("1");
        assertTrue(!shown(place, R.id.btnAdd) && shown(place, R.id.palcetoolbar_awerd));
        RecyclerView offers = (RecyclerView) place.findViewById(R.id.place_recyclerView);
        // Rows run by point cost, lowest first: 50, 100, 250.
        assertEquals("50 100 250", text(row(offers, 0), R.id.txtPoints) + " " + text(row(offers, 1), R.id.txtPoints) + " " + text(row(offers, 2), R.id.txtPoints));
        // 120 business points and 50 zoop points: enough for the first two only.
        assertEquals("RR-", buttons(offers, 0) + buttons(offers, 1) + buttons(offers, 2));

        // The first is a birthday offer and today is not the seeded user's birthday.
        row(offers, 0).findViewById(R.id.btnRedeem).performClick();
        TestSupport.settle();
        // The refusal comes back as an alert, and the row keeps its Redeem button.
        assertEquals("Notice: This offer can be redeemed only on your birthday or the day before.", latestAlert());
        assertEquals("R", buttons(offers, 0));

        // Clicking the second row must start the details screen, which next() builds from the
        // parcelled intent.
        row(offers, 1).performClick();
        OfferDetailsActivity details = next(place, OfferDetailsActivity.class);
        details.findViewById(R.id.offer_details_btn_redeem).performClick();
        TestSupport.settle();
        assertEquals("X", buttons(offers, 1));
        // Business points of 120 minus the cost of 100 leave the badge at "20", updated without
        // rebuilding the place screen.
        assertEquals("20", text(place, R.id.palcetoolbar_awerd));
        // The place screen stays open after the details screen's redeem.
        assertFalse(place.isFinishing());
    }
}
