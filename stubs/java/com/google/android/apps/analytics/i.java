package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's tracker (outside service, not rebuilt): keeps one tracker
 * and only logs what the app records. Nothing is sent anywhere.
 */
public class i {
	private static final i tracker = new i();
	private String account;

	/** The one tracker. */
	public static i a() {
		return tracker;
	}

	/** Starts a session for the account. */
	public void a(String account, Context context) {
		this.account = account;
	}

	/** Records an event. */
	public void a(String category, String action, String label) {
		Log.d("Analytics", account + " event " + category + "/" + action + "/" + label);
	}

	/** Records a page view. */
	public void a(String page) {
		Log.d("Analytics", account + " page " + page);
	}

	/** Dispatches what was recorded: the stand-in has nowhere to send it. */
	public void b() {
	}

	/** Stops the session. */
	public void d() {
		account = null;
	}
}
