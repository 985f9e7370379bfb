/*
 * Forwards WebView load progress to the AboutUsActivity window's progress bar.
 */
package com.calvevik.prilo.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
    final AboutUsActivity activity;

    ProgressWebChromeClient(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Window progress runs from 0 to 10000
        activity.setProgress(progress * 100);
    }
}
