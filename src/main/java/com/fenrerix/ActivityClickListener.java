package com.fenrerix;

import android.view.View;

/**
 * Any click on the attached view asks the activity to request a fresh status.
 */
final class ActivityClickListener implements View.OnClickListener {
	final AntiJammerActivity activity;

	ActivityClickListener(AntiJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.requestStatus();
	}
}
