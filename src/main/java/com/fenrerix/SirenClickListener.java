package com.fenrerix;

import android.view.View;

/**
 * A click on the siren asks the service, through the activity, to stop the alarm.
 */
final class SirenClickListener implements View.OnClickListener {
	final AntiJammerActivity activity;

	SirenClickListener(AntiJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.requestStopAlarm();
	}
}
