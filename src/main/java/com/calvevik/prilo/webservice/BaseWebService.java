/*
 * Sends one JSON POST-style request to the app's backend and routes the outcome to a
 * ResponseListener. The constructor first checks connectivity. When offline it can show an alert
 * and then calls onFailure(null) right away, before the constructor returns. When online,
 * processRequest builds a Retrofit adapter on an OkHttp client and sends the JSON body to the
 * module/task path through RequestImpl. The shared callback field then either reads the body into
 * a string for onSuccess or reports onFailure. Because failures can arrive synchronously, callers
 * must set up any state their listener uses before constructing this class.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.calvevik.prilo.R;
import com.calvevik.prilo.util.GenerateApiTextFile;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class BaseWebService {
    /**
     * When true, the callback shows the "unable to process" alert after a server or transport
     * failure.
     */
    boolean failedPopUpRequired;
    ResponseListener responseListener;
    private Context context;
    private boolean successPopUpRequired;

    /**
     * The shorter constructors fill in defaults and delegate down the chain. The 5-argument form
     * shows the offline alert and sends no failure popup. The 6- and 7-argument forms also pass
     * false for the popup flags they omit.
     */
    public BaseWebService(Context context, String urlModule, String urlTask, String jsonString, ResponseListener responseListener) {
        this(context, urlModule, urlTask, jsonString, true, responseListener);
    }

    public BaseWebService(Context context, String urlModule, String urlTask, String jsonString, boolean showNetworkAlert, ResponseListener responseListener) {
        this(context, urlModule, urlTask, jsonString, showNetworkAlert, false, responseListener);
    }

    public BaseWebService(Context context, String urlModule, String urlTask, String jsonString, boolean showNetworkAlert, boolean failedPopUpRequired, ResponseListener responseListener) {
        this(context, urlModule, urlTask, jsonString, showNetworkAlert, false, failedPopUpRequired, responseListener);
    }

    /**
     * This is the only constructor that does not delegate. Field initializers, including callback,
     * run before its body, so callback is already set when processRequest uses it.
     */
    public BaseWebService(Context context, String urlModule, String urlTask, String jsonString, boolean showNetworkAlert, boolean successPopUpRequired, boolean failedPopUpRequired, ResponseListener responseListener) {
        this.failedPopUpRequired = failedPopUpRequired;
        this.successPopUpRequired = successPopUpRequired;
        this.context = context;
        this.responseListener = responseListener;
        boolean isNetAvailable = new NetUtils().isNetworkAvailable(context);
        if (isNetAvailable) {
            processRequest(urlModule, urlTask, jsonString);
        } else {
            if (showNetworkAlert)
                Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.network_issue_msg), context.getString(R.string.ok), false, "", null);
            // The listener receives a null error here, so listeners must not assume the error
            // object exists.
            this.responseListener.onFailure(null);
        }
    }

    /**
     * Retrofit calls this with the raw Response. The second argument of success is the same
     * response again and is ignored.
     */
    final Callback<Response> callback = new Callback<Response>() {
        @Override
        public void failure(RetrofitError error) {
            // If the error has no response, reading its body throws. The catch keeps this from
            // stopping the popup in finally and the onFailure call after it.
            try {
                Utils.displayLog(getClass(), "called failure()");
                Utils.displayLog(getClass(), "Request failed : " + error.getUrl() + ", " + error.getMessage());
                Utils.displayLog(getClass(), "Request failed details : " + NetUtils.getStringFromInputStream(error.getResponse().getBody().in()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (failedPopUpRequired)
                    unableToProcessYourRequest();
            }
            responseListener.onFailure(error);
        }

        @Override
        public void success(Response result, Response unused) {
            // Any exception, including one thrown by the listener's own onSuccess, is turned into
            // onFailure(null). Listeners should therefore expect onFailure after a partly handled
            // success.
            try {
                String response = NetUtils.getStringFromInputStream(result.getBody().in());
                Utils.displayLog(getClass(), "Response : " + response);
                responseListener.onSuccess(response);
            } catch (Exception e) {
                Utils.displayLog(getClass(), "Error in response");
                responseListener.onFailure(null);
                e.printStackTrace();
            }
        }
    };

    private void processRequest(String urlModule, String urlTask, String jsonStr) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Reads wait up to 60 seconds before Retrofit reports a failure.
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        PriloApp priloApp = PriloApp.getInstance();
        GenerateApiTextFile generateApiTextFile = new GenerateApiTextFile(context);
        // The default app URL is used unless the API text file holds a non-blank endpoint.
        String mainUrl = priloApp.getAppUrl();

        // An endpoint stored in the API text file overrides the default app URL. It is trimmed,
        // since readFromFile ends every line with "\n".
        if (generateApiTextFile.readFromFile().trim().isEmpty())
            mainUrl = priloApp.getAppUrl();
        else
            mainUrl = generateApiTextFile.readFromFile().trim();

        // The endpoint is the base URL. urlModule and urlTask are passed per call to
        // RequestImpl.doRequest to form the path.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(mainUrl).setClient(new OkClient(okHttpClient)).build();
        RequestImpl requestImpl = restAdapter.create(RequestImpl.class);
        Utils.displayLog(getClass(), "URL : " + priloApp.getAppUrl() + "/" + urlModule + "/" + urlTask);
        try {
            // The body is sent as UTF-8 bytes with an application/json type. A null jsonStr or
            // encoding error lands in the catch below.
            TypedByteArray typedByteArray = new TypedByteArray("application/json", jsonStr.getBytes("UTF-8"));
            requestImpl.doRequest(urlModule, urlTask, typedByteArray, callback);
        } catch (Exception e) {
            Utils.displayLog(getClass(), "Error in request");
            e.printStackTrace();
            // A failure to build the request always shows the alert, whatever failedPopUpRequired
            // says, and the listener gets a null error.
            responseListener.onFailure(null);
            unableToProcessYourRequest();
        }
    }

    final void unableToProcessYourRequest() {
        Utils.displayLog(getClass(), "called unableToProcessYourRequest()");
        Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.unable_to_process_your_request), context.getString(R.string.ok), false, "", null);
    }
}
