/*
 * Lets the user pick a time of day in a 24-hour TimePicker dialog and persists it as an
 * "hour:minute" string. When the chosen time equals previousValue, it shows sameTimeMessage as a
 * toast and persists nothing. The static parse and format helpers read these strings, and
 * ServiceStarter also uses them.
 */
package com.fenrerix;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * A preference type that allows a user to choose a time
 */
public class TimePreference extends DialogPreference {

	private int lastHour = 0;
	private int lastMinute = 0;
	private TimePicker picker = null;
	Context context = null;
	/**
	 * Compared against the picked time on close; while empty, the comparison is skipped.
	 */
	public String previousValue = "";
	public String sameTimeMessage = "";

	/**
	 * Splits on the colon, so "7:05" gives 7; a string without a colon throws.
	 */
	public static int parseHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int parseMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		context = ctxt;
		
		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");
	}

	public final void setPreviousValue(String prev) {
		previousValue = prev;
	}
	
	public final void setSameTimeMessage(String msg) {
		sameTimeMessage = msg;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// lastHour and lastMinute hold the initial value or the last accepted pick.
		picker.setCurrentHour(lastHour);
		picker.setCurrentMinute(lastMinute);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			lastHour = picker.getCurrentHour();
			lastMinute = picker.getCurrentMinute();

			// Not zero-padded, so 7:05 is stored as "7:5"; Integer.parseInt still reads both
			// parts.
			String time = String.valueOf(lastHour) + ":" + String.valueOf(lastMinute);			
			// Avoid to put the same time in start and stop 
			if (previousValue.length() >0
					&& parseHour(previousValue) == lastHour && parseMinute(previousValue) == lastMinute) {
				if (context!=null) 
					ServiceStarter.showToast(context, sameTimeMessage);
			}
			else {
				// The listener can veto the new value, and then nothing is persisted.
				if (callChangeListener(time)) {
					persistString(time);
				}
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		
		String time = null;

		if (restoreValue) {
			// With no default given, falls back to midnight.
			if (defaultValue == null) time = getPersistedString("00:00");
			else time = getPersistedString(defaultValue.toString());
		} 
		else time = defaultValue.toString();

		lastHour = parseHour(time);
		lastMinute = parseMinute(time);
	}
	
	static String formatTime(String time) {
		
		int hour = parseHour(time);
		int minute = parseMinute(time);
		
		// Pads both parts to two digits, so "7:5" becomes "07:05".
		return (hour<10 ? "0"+hour : hour) + ":" + (minute<10 ? "0"+minute : minute);
	}

}
