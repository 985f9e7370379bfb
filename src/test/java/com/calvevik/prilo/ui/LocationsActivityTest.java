/*
 * Tests of the screen that lists a business's locations in a RecyclerView, using the row and view
 * helpers of OfferDetailsActivityTest and the logged-in setup of LoggedInTest. The screen shows a
 * list passed in its intent when there is one; otherwise it fetches the locations for the given
 * business and offer ids. When it has no rows, it hides the list and shows a no-locations view
 * instead.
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
import com.calvevik.prilo.model.LocationsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest extends LoggedInTest {
    /**
     * Joins the row's place, two address lines and contact with " | ", so one string comparison
     * covers the whole row.
     */
    private static String address(LocationsActivity screen, int i) {
        View row = row((RecyclerView) screen.findViewById(R.id.recyclerViewLocations), i);
        return text(row, R.id.row_locations_txt_place) + " | " + text(row, R.id.row_locations_txt_address_one) + " | "
                + text(row, R.id.row_locations_txt_address_tow) + " | " + text(row, R.id.row_locations_txt_contact);
    }

    private static int rows(LocationsActivity screen) {
        // The adapter's item count, which covers every row whether or not it has been laid out.
        return ((RecyclerView) screen.findViewById(R.id.recyclerViewLocations)).getAdapter().getItemCount();
    }

    @Test
    public void placeMenuListsTheBusinessLocations() throws Exception {
        // Opens business "1" the way a notification would.
        PlaceActivity place = PlaceActivityTest.byNotification("1");
        // This menu item on the place screen opens the locations list.
        shadowOf(place).clickMenuItem(R.id.bookmark);
        LocationsActivity locations = next(place, LocationsActivity.class);
        assertEquals(3, rows(locations));
        assertEquals("Banjara Hills | Road No. 12 | Hyderabad - 500034 | 04023350001", address(locations, 0));
        assertEquals("Koramangala | 80 Feet Road | Bengaluru - 560034 | 08041100003", address(locations, 2));
        // The action bar subtitle shows the business name in upper case.
        assertEquals("SAFFRON SPICE KITCHEN", String.valueOf(locations.getSupportActionBar().getSubtitle()));
    }

    private static LocationsActivity open(String businessId, String offerId, ArrayList<LocationsModel> list) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationsActivity.class).putExtra("name", "Shop")
                .putExtra("businessId", businessId).putExtra("offerId", offerId);
        // The list extra is added only when a list is given, so passing null exercises the fetch
        // path and passing an empty list exercises the passed-list path.
        if (list != null)
            intent.putParcelableArrayListExtra("businessLocations", list);
        LocationsActivity locations = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
        TestSupport.settle();
        return locations;
    }

    @Test
    public void withoutAListTheLocationsAreFetchedAndNoneShowTheNoLocationsView() throws Exception {
        // The offer is valid at two of the business's three locations.
        LocationsActivity fetched = open("1", "2", null);
        // Offer "2" is valid at two of business "1"'s three locations, so the fetch returns two
        // rows.
        assertEquals(2, rows(fetched));
        assertEquals("Koramangala | 80 Feet Road | Bengaluru - 560034 | 08041100003", address(fetched, 1));
        assertTrue(!shown(fetched, R.id.layoutNoLocations));

        // Business "3" with an empty offer id fetches no locations, so the list is hidden and the
        // no-locations view shows.
        LocationsActivity online = open("3", "", null);
        assertTrue(shown(online, R.id.layoutNoLocations) && !shown(online, R.id.recyclerViewLocations));
        // An empty list in the intent leads to the same no-locations view.
        LocationsActivity emptyList = open("3", "6", new ArrayList<LocationsModel>());
        assertTrue(shown(emptyList, R.id.layoutNoLocations) && !shown(emptyList, R.id.recyclerViewLocations));
    }
}
