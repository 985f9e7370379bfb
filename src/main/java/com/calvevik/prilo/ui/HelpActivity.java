/*
 * Shows a remote FAQ page in a WebView and reports its loading progress in the window's progress
 * bar. onCreate requests the progress feature before super.onCreate and setContentView, because a
 * window feature must be requested before content is set. The chrome client scales WebView
 * progress (0–100) to the window scale (0–10000); for example, 50 becomes 5000. Link taps load in
 * the same WebView.
 */
package com.calvevik.prilo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;

public class HelpActivity extends AppCompatActivity {
	private void initializeComponents() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.ic_back_white);
		}

		WebView myWebView = (WebView) findViewById(R.id.webView);
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				HelpActivity.this.setProgress(progress * 100);
			}
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		myWebView.loadUrl("http://app-help.example/faq.html");

		// Google Analytics
		Tracker tracker = AnalyticsTrackers.getInstance().get(
				AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : Help");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature throws if called after content has been set, so it must come before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		initializeComponents();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up goes through onBackPressed so it plays the same slide animation as the back key.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
