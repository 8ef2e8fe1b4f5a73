package com.fenrerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the screen, wifi, battery, phone state and shutdown broadcasts registered by the
 * service. Only the shutdown acts: it stops the alarm and the timer, so a radio powering off
 * raises no jamming alarm.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final CoverService service;

	ScreenReceiver(CoverService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (service.debug)
			Log.i("CoverService", "" + intent.getAction());
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
			service.stopAlarmService();
	}
}
