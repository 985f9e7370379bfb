/*
 * Looks up the city and state for a location string by calling the Places web service twice. The
 * first call is a nearby search that yields a place id, and the second fetches that place's
 * details. The constructor shows either a no-network alert or a progress dialog. doInBackground
 * runs both HTTP calls off the main thread and fills the city and state fields. onPostExecute
 * dismisses the dialog and hands those fields, rather than the returned address, to the
 * SearchPlaceListener. Because the fields carry the result from the background step to the
 * completion step, each instance serves a single execution.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.RetrieveFusedLocation.SearchPlaceListener;
import com.calvevik.prilo.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String parameter is the location in the form the nearby search expects, and the String
 * result is the formatted address, or empty if no place details could be read.
 */
public class SearchPlaceFromLocationTask extends AsyncTask<String, Void, String> {

    /**
     * Starts empty, and the parsing loop uses that emptiness to decide whether
     * administrative_area_level_2 may still fill it.
     */
    private String city = "";
    private String state = "";
    private static final String API_KEY = "YOUR_API_KEY";
    // Read for each task, so that a stand-in started later (as each test does) is the one asked.
    private final String PLACES_API_BASE = System.getProperty("prilo.places.url", "https://maps.googleapis.com/maps/api");
    private static final String TYPE_NEARBY = "/place/nearbysearch";
    private static final String TYPE_PLACE_DETAILS = "/place/details";
    private static final String OUT_JSON = "/json";
    private CustomProgressDialog mCustomProgressDialog;

    private SearchPlaceListener searchPlaceListener;

    public SearchPlaceFromLocationTask(Context context, SearchPlaceListener searchListener) {
        this.searchPlaceListener = searchListener;
        try {
            // When no network is found, no dialog is created and mCustomProgressDialog stays null,
            // which is why every later dismiss is guarded by a null check.
            if (!new NetUtils().isNetworkAvailable(context)) {
                Utils.displayAlertDialog(context, context.getString(R.string.alert_title_internet), context.getString(R.string.alert_message_internetunavailable), context.getString(R.string.alert_btn_ok), false, "", null);
            } else {
                mCustomProgressDialog = new CustomProgressDialog(context);
                mCustomProgressDialog.show("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder sbResults = null;
        String address = "";

        try {
            // For params[0] of "59.91,10.75" this builds base +
            // "/place/nearbysearch/json?key=…&radius=10&location=59.91,10.75", a 10 metre search
            // radius.
            sbResults = new StringBuilder(PLACES_API_BASE + TYPE_NEARBY + OUT_JSON);
            sbResults.append("?key=" + API_KEY);
            sbResults.append("&radius=" + 10);
            sbResults.append("&location=" + params[0]);

            Utils.displayLog(getClass(), sbResults.toString());

            String results = new NetUtils().connectToInternet(sbResults.toString());

            Utils.displayLog(getClass(), "results :== " + results);

            JSONObject jsonObject = new JSONObject(results);

            JSONArray jsonArr = jsonObject.optJSONArray("results");

            // If the results array is missing or empty, placeId stays empty and the details
            // request is still sent with an empty placeid.
            String placeId = "";

            // The last place in the nearby results is used for the details lookup
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsnobject = jsonArr.optJSONObject(i);
                    if (jsnobject != null) {
                        // optString returns an empty string when "place_id" is absent, so a last
                        // entry without an id overwrites an id taken from an earlier entry.
                        placeId = jsnobject.optString("place_id");
                    }
                }
            }
            sbResults = new StringBuilder(PLACES_API_BASE + TYPE_PLACE_DETAILS + OUT_JSON);
            sbResults.append("?key=" + API_KEY);
            sbResults.append("&placeid=" + placeId);

            Utils.displayLog(getClass(), sbResults.toString());

            results = new NetUtils().connectToInternet(sbResults.toString());

            Utils.displayLog(getClass(), "Details results :== " + results);

            jsonObject = new JSONObject(results);

            JSONObject jsnResultObject = jsonObject.optJSONObject("result");

            if (jsnResultObject != null) {
                address = jsnResultObject.optString("formatted_address");

                JSONArray jsonAddressComponentArr = jsnResultObject.optJSONArray("address_components");

                if (jsonAddressComponentArr != null) {
                    for (int i = 0; i < jsonAddressComponentArr.length(); i++) {
                        JSONObject jsnAddressComponentObj = jsonAddressComponentArr.optJSONObject(i);
                        JSONArray jsnTypeArr = jsnAddressComponentObj.optJSONArray("types");
                        for (int j = 0; j < jsnTypeArr.length(); j++) {
                            // administrative_area_level_2 fills city only while city is still
                            // empty, but any type containing "locality" (which includes
                            // sublocality types) overwrites it. For components [locality "Oslo",
                            // administrative_area_level_2 "X", administrative_area_level_1
                            // "Oslo"], city becomes "Oslo" first, "X" is skipped, and state is
                            // then set.
                            if (TextUtils.isEmpty(city)) {
                                if (jsnTypeArr.optString(j).equalsIgnoreCase("administrative_area_level_2")) {
                                    city = jsonAddressComponentArr.optJSONObject(i).optString("long_name");
                                }
                            }
                            if (jsnTypeArr.optString(j).contains("locality")) {
                                city = jsonAddressComponentArr.optJSONObject(i).optString("long_name");

                            }
                            if (jsnTypeArr.optString(j).equalsIgnoreCase("administrative_area_level_1")) {

                                state = jsonAddressComponentArr.optJSONObject(i).optString("long_name");
                            }
                            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {
                                // This break leaves only the types loop of the current component,
                                // so later components can still overwrite city.
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception ends parsing early: city, state and address keep whatever was set
            // before it, and onPostExecute still runs with those values.
            try {
                ex.printStackTrace();
                if (mCustomProgressDialog != null) {
                    mCustomProgressDialog.dismiss("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss("");
        }

        // Either value may be empty when the matching component type was not found.
        searchPlaceListener.searchPlaceLocation(city, state);
    }
}
