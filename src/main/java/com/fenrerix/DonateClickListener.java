package com.fenrerix;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class DonateClickListener implements Preference.OnPreferenceClickListener {
	final OptionsActivity activity;

	DonateClickListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the donation page in the browser; returning false leaves default handling in
		// place.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_ACCOUNT")));
		return false;
	}
}
