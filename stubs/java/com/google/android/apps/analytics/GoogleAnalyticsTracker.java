package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's tracker (outside service, not rebuilt): keeps one tracker
 * and only logs what the app records. Nothing is sent anywhere.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();
	private String account;

	/** The one tracker. */
	public static GoogleAnalyticsTracker getInstance() {
		return tracker;
	}

	/** Starts a session for the account. */
	public void start(String account, Context context) {
		this.account = account;
	}

	/** Records an event. */
	public void trackEvent(String category, String action, String label) {
		Log.d("Analytics", account + " event " + category + "/" + action + "/" + label);
	}

	/** Records a page view. */
	public void trackPageView(String page) {
		Log.d("Analytics", account + " page " + page);
	}

	/** Dispatches what was recorded: the stand-in has nowhere to send it. */
	public void dispatch() {
	}

	/** Stops the session. */
	public void stopSession() {
		account = null;
	}
}
