/*
 * On a click, this calls OptionsActivity.shareApp with the app name and two localized texts, a
 * tweet-length one and a longer one.
 */
package com.fenrerix;

import android.preference.Preference;

final class ShareTweetClickListener implements Preference.OnPreferenceClickListener {
	final OptionsActivity activity;

	ShareTweetClickListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		OptionsActivity.shareApp(activity, "AntiJammer",
				activity.getString(R.string.estoy_usando_antijammer_tweet),
				"AntiJammer",
				activity.getString(R.string.estoy_usando_antijammer));
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}
