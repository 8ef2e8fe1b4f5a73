package com.fenrerix;

final class NoGsmTextUpdater implements Runnable {
	final AntiJammerActivity activity;

	NoGsmTextUpdater(AntiJammerActivity act) {
		activity = act;
	}

	@Override
	public final void run() {
		// Changes the text only if serviceState is still -1 when this runs.
		if (activity.serviceState == -1) {
			activity.infoText.setText(activity.resources.getString(R.string.idNoGSM));
		}
	}
};
