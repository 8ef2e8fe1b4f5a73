package com.fenrerix;

import android.preference.Preference;

final class OptionsClickListener implements Preference.OnPreferenceClickListener {
	final OptionsActivity activity;

	OptionsClickListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		OptionsActivity.postTweet(activity);
		// Returning false leaves the click unhandled, so the default preference handling still
		// runs.
		return false;
	}
}
