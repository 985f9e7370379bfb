/*
 * Keeps https links inside the about page's WebView and hands every other link to the system.
 */
package com.calvevik.prilo.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
    final AboutUsActivity activity;

    HelpWebViewClient(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.regionMatches(true, 0, "https://", 0, 8)) {
            view.loadUrl(url);
            return true;
        }
        if (url != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
