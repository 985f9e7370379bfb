/*
 * Checks the activity history screen of a business. Opened from a place's menu after a redeem, it
 * lists the new redeem above an older earn; a business with no activity shows the empty view; and
 * entries are ordered by full date and time. Rows are read back as name, address and points joined
 * by bars.
 */
package com.calvevik.prilo.ui;

import static com.calvevik.prilo.ui.OfferDetailsActivityTest.next;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.row;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.shown;
import static com.calvevik.prilo.ui.OfferDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calvevik.prilo.model.ActivityHistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryActivityTest extends LoggedInTest {
    /**
     * A redeem row reads as date - Redeem | offer name | -100, while an earn row shows the place's
     * address in the middle.
     */
    private static String entry(RecyclerView list, int i) {
        View row = row(list, i);
        return text(row, R.id.txtName) + " | " + text(row, R.id.txtAddress) + " | " + text(row, R.id.txtPoints);
    }

    @Test
    public void placeMenuShowsEarnAndRedeemNewestFirst() throws Exception {
        PlaceActivity place = PlaceActivityTest.byNotification("1");
        RecyclerView offers = (RecyclerView) place.findViewById(R.id.place_recyclerView);
        // Redeems the offer in the second row, which adds today's redeem to business 1's history
        // before the menu is used.
        row(offers, 1).findViewById(R.id.btnRedeem).performClick();
        TestSupport.settle();
        shadowOf(place).clickMenuItem(R.id.fav);
        ActivityHistoryActivity history = next(place, ActivityHistoryActivity.class);
        TestSupport.settle();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Today's date, in the dd MMM yyyy pattern and default locale the row is expected to show,
        // so the check holds on any day.
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today + " - Redeem | Free dessert with any main course | -100", entry(list, 0));
        assertEquals("10 May 2024 - Earn | Banjara Hills, Hyderabad | 120", entry(list, 1));
    }

    @Test
    public void aBusinessWithNoActivityShowsTheEmptyView() throws Exception {
        // Business 4 has no activity on the test server, so the screen must hide the list and show
        // list_empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHistoryActivity.class).putExtra("name", "Bean There Cafe").putExtra("businessId", "4");
        ActivityHistoryActivity history = Robolectric.buildActivity(ActivityHistoryActivity.class, intent).setup().get();
        TestSupport.settle();
        assertTrue(shown(history, R.id.list_empty) && !shown(history, R.id.recycler_history));
    }

    /** Times are of 24 hours: an entry of the noon hour is newer than one of the morning. */
    @Test
    public void anEntryOfTheNoonHourSortsAfterTheMorning() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHistoryActivity.class).putExtra("name", "Bean There Cafe").putExtra("businessId", "4");
        ActivityHistoryActivity history = Robolectric.buildActivity(ActivityHistoryActivity.class, intent).setup().get();
        TestSupport.settle();
        // These entries are given straight to the screen, bypassing the server. The 12:30 redeem
        // is newer than the 09:15 earn on the same day, so it must come first.
        history.updateActivityHistory(new ArrayList<>(Arrays.asList(
                new ActivityHistoryModel("Madhapur", "Hyderabad", "earn", "10", "2024-05-10 09:15:00", ""),
                new ActivityHistoryModel("Madhapur", "Hyderabad", "redeem", "40", "2024-05-10 12:30:00", "Buy one coffee, get one free"))));
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_history);
        assertEquals("10 May 2024 - Redeem | Buy one coffee, get one free | -40", entry(list, 0));
    }
}
