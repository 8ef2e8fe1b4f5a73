/*
 * Keeps the options activity's cached start and stop hours in step with shared preferences. Each
 * change is written crosswise: the new stop hour becomes the start-time preference's previous
 * value, and the new start hour becomes the stop-time preference's. Any other key is ignored.
 */
package com.fenrerix;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final OptionsActivity activity;

	PreferenceChangeListener(OptionsActivity optionsActivity) {
		this.activity = optionsActivity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("idHoraParada")) {
			activity.stopHour = sharedPreferences.getString("idHoraParada",
					"07:00");
			activity.startTimePref.setPreviousValue(activity.stopHour);
		} else if (key.equals("idHoraInicio")) {
			activity.startHour = sharedPreferences.getString("idHoraInicio",
					"23:00");
			activity.stopTimePref.setPreviousValue(activity.startHour);
		}
	}
}
