/*
 * Sends a consumer profile update, together with an image file, through its own Retrofit
 * RestAdapter instead of BaseWebService. The constructor checks connectivity and either runs
 * processRequest or shows an alert and reports onFailure(null). processRequest builds an OkHttp
 * client with a 30-second read timeout, creates the RequestImpl service and passes it callback.
 * callback reads the reply body into a string for ResponseListener.onSuccess, or logs the error
 * and forwards it to onFailure. Every failure reaches the user as an alert and the caller through
 * onFailure.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.calvevik.prilo.R;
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
import retrofit.mime.TypedFile;

/**
 * Posts thirteen strings and a profile image as one multipart request. module and serviceName
 * are logged as the path after the base URL.
 */
public class MultipartWebService {
    /**
     * Receives every outcome. When there is no RetrofitError, null is passed to onFailure, so
     * implementations must accept a null error.
     */
    ResponseListener responseListener;
    Context context;

    public MultipartWebService(Context context, String module, String serviceName, String userId,
                               String consumerFirstname, String consumerLastname, String userMobile, String userEmail,
                               String consumerTitle, String organizationName, String consumerBirthdate,
                               String consumerAnniversary, String city, String state, TypedFile profileImage,
                               ResponseListener listener) {
        this.context = context;
        this.responseListener = listener;

        // With no network the request is never built, but the listener still gets onFailure(null)
        // after the alert.
        if (new NetUtils().isNetworkAvailable(context)) {
            processRequest(module, serviceName, userId, consumerFirstname, consumerLastname, userMobile, userEmail,
                    consumerTitle, organizationName, consumerBirthdate, consumerAnniversary, city, state, profileImage);
        } else {
            Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.no_internet), context.getString(R.string.ok), false, "", null);
            responseListener.onFailure(null);
        }
    }

    private void processRequest(String module, String serviceName, String userId, String consumerFirstname,
                                String consumerLastname, String userMobile, String userEmail, String consumerTitle,
                                String organizationName, String consumerBirthdate, String consumerAnniversary,
                                String city, String state, TypedFile profileImage) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Only the read timeout is raised to 30 seconds; the connect and write timeouts keep
        // OkHttp's defaults.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

        PriloApp priloApp = PriloApp.getInstance();
        //Create Retrofit instance
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(priloApp.getAppUrl())
                .setClient(new OkClient(okHttpClient))
                .build();

        //Create service
        final RequestImpl service = retrofit.create(RequestImpl.class);

        Utils.displayLog(getClass(), "URL : " + priloApp.getAppUrl() + "/" + module + "/" + serviceName);

        // This catch covers exceptions thrown while the call is set up; errors after the request
        // has started arrive in callback.failure instead.
        try {
            // The two "" arguments fill the location_id and organization_id parts.
            service.doMultiPart(module, serviceName, userId, consumerFirstname, consumerLastname, userMobile,
                    userEmail, consumerTitle, organizationName, consumerBirthdate, consumerAnniversary, city, state,
                    "", "", profileImage, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            responseListener.onFailure(null);
            unableToProcessYourRequest();
        }
    }

    /**
     * Because the declared body type is Response, the first argument is the raw HTTP response and
     * the second one goes unused.
     */
    final Callback<Response> callback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            try {
                // The body stream is read fully into a string; a read error lands in the catch,
                // which reports onFailure(null) instead of onSuccess.
                String responseStr = NetUtils.getStringFromInputStream(response.getBody().in());
                Utils.displayLog(getClass(), "Response : " + responseStr);
                responseListener.onSuccess(responseStr);
            } catch (Exception ex) {
                responseListener.onFailure(null);
                unableToProcessYourRequest();
                ex.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            try {
                Utils.displayLog(getClass(), "Request failed : " + error.getUrl() + ", " + error.getMessage());
                // error.getResponse() is null when no HTTP reply came back, so this throws into
                // the catch and shows an alert there. The finally block shows the generic alert in
                // every case.
                Utils.displayLog(getClass(), "Request failed details : " + NetUtils.getStringFromInputStream(error.getResponse().getBody().in()));
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.unknown_error), context.getString(R.string.ok), false, "", null);
            } finally {
                unableToProcessYourRequest();
            }
            // The listener hears of the failure only after logging and the alerts, and it receives
            // the original RetrofitError.
            responseListener.onFailure(error);
        }
    };

    /**
     * Used by the request setup and by both callback paths to show the same generic error alert.
     */
    final void unableToProcessYourRequest() {
        Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.unknown_error), context.getString(R.string.ok), false, "", null);
    }
}
