/*
 * Checks connectivity and reads HTTP response bodies into strings. connectToInternet opens an
 * HttpURLConnection, which sends GET unless told otherwise, and hands its stream to
 * getStringFromInputStream, which drains and closes it and decodes the bytes as UTF-8.
 * isNetworkAvailable asks the ConnectivityManager for an active network that is connected.
 */
package com.calvevik.prilo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and plain reads of response bodies.
 */
public class NetUtils {

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network, so the method returns false
        // instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getStringFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            // Copies in 4096-byte chunks until read returns -1; decoding happens once at the end,
            // so a multibyte character split across two chunks still decodes whole.
            while ((read = inputStream.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            // The stream is closed even when a read throws, before the exception leaves the
            // method.
            inputStream.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * GETs the URL and returns the body, or "" when the request fails.
     */
    public String connectToInternet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            return getStringFromInputStream(connection.getInputStream());
        } catch (IOException e) {
            Utils.displayLog(getClass(), "connectToInternet failed: " + e);
            // Callers get "" both for a failed request and for an empty body, so they cannot tell
            // the two apart.
            return "";
        } finally {
            // Null only when the URL could not be opened; otherwise the connection is released on
            // both the success and failure paths.
            if (connection != null)
                connection.disconnect();
        }
    }
}
