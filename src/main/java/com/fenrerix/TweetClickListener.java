/*
 * On a click, this calls OptionsActivity.postTweet and returns false, so the click is reported as
 * not handled.
 */
package com.fenrerix;

import android.preference.Preference;

final class TweetClickListener implements Preference.OnPreferenceClickListener {
	final OptionsActivity activity;

	TweetClickListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		OptionsActivity.postTweet(activity);
		return false;
	}
}
