package com.fenrerix;

final class NoGsmTextUpdater implements Runnable {
	final AntiJammerActivity activity;

	NoGsmTextUpdater(AntiJammerActivity act) {
		activity = act;
	}

	@Override
	public final void run() {
		// Changes the text only if mode is still -1 when this runs.
		if (activity.mode == -1) {
			activity.infoText.setText(activity.resources.getString(R.string.idNoGSM));
		}
	}
};
