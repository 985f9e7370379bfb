/*
 * One Robolectric test opens About us and then Help from the More tab. For each page it checks the
 * URL the web view loaded and that chrome client progress reaches the window's progress bar; for
 * About us it also checks how links are handled. The three arrays are indexed together by i,
 * pairing each button with its web view id and expected page.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us and Help, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends LoggedInTest {
    @Test
    public void aboutUsAndHelpLoadTheirPagesWithTheWindowProgress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabvalue", "3")).setup().get();
        TestSupport.settle();
        int[] buttons = {R.id.btnAboutUs, R.id.btnHelp};
        int[] webViews = {R.id.generalWebView, R.id.webView};
        String[] pages = {"https://app-host.example/aboutus.html", "http://app-help.example/faq.html"};
        for (int i = 0; i < 2; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The activity class is read from the started intent, so one loop builds both pages
            // without naming their classes.
            Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            WebView webView = page.findViewById(webViews[i]);
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());

            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
            // The bar is the platform's own horizontal progress view, found by looking up its id
            // name in the system resources.
            ProgressBar progress = page.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
            // Window progress runs from 0 to 10000, so 40 percent appears as 40 × 100 = 4000.
            assertEquals(4000, progress.getProgress());
            if (i == 0) {
                // About us keeps https links in the page and hands any other link to another app.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app-host.example/team.html");
                assertEquals("https://app-host.example/team.html", shadowOf(webView).getLastLoadedUrl());
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:hello@acme-app.example");
                // The other link is not loaded in the page; it must start an activity whose data
                // string is the link itself.
                assertEquals("mailto:hello@acme-app.example", shadowOf(page).getNextStartedActivity().getDataString());
            }
        }
    }
}
