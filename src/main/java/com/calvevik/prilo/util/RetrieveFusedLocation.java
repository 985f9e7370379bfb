package com.calvevik.prilo.util;

import android.app.Activity;

public class RetrieveFusedLocation {
    public interface SearchPlaceListener {
        void searchPlaceLocation(String city, String state);
    }

    public RetrieveFusedLocation(Activity activity, SearchPlaceListener listener) {
    }

    public void enableLocation() {
    }
}
