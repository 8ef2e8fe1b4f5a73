package com.fenrerix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Receives boot and custom action broadcasts and turns them into service start/stop calls and
 * AlarmManager alarms. Each "_EXTERNAL" action only cancels its own alarm and reposts its internal
 * twin as an alarm for the current minute.
 */
public class ServiceStarter extends BroadcastReceiver {
	
	public static int modeOn = 1;
	public static int modeOff = 2;
	private static String logTag = "ServiceStarter";
	
	public boolean debug = false; // Log extra debug messages
	
	public PendingIntent startAlarm = null;
	public PendingIntent stopAlarm = null;
	
	public boolean showToast = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (debug) Log.i(logTag, "BOOT RECEIVED");
		
		ComponentName cn = new ComponentName(context.getPackageName(), CoverService.class.getName());
		
		String action = intent.getAction();
				
		// Actions containing "EXTERNAL" are not logged here; the internal action they repost is
		// logged when it arrives.
		if (action == null || !action.contains("EXTERNAL"))
			Log.i(logTag, "onReceive" + (action!= null ? ": " + action : ""));		
		
		if (action != null) {
			// ---------- STOP AND SCHEDULE START ----------
			if (action.equals("com.antijammer.STOP_SERVICE_AND_SCHEDULE_START")) {				
				// 	Cancel other alarms
				cancelAllAlarms(context);								
				// Stop service
				context.stopService(new Intent().setComponent(cn));				
				
				// Show a status
				String status = "STOP AND SCHEDULE START" + buildStartStatus(context);
				Log.i(logTag, status);
			}
			// ---------- START AND SCHEDULE STOP ----------
			else if (action.equals("com.antijammer.START_SERVICE_AND_SCHEDULE_STOP")) {
				// 	Cancel other alarms
				cancelAllAlarms(context);
				// Start service
				ComponentName cname = context.startService(new Intent().setComponent(cn));
				
				// Show a status if the service started
				String status = "START AND SCHEDULE STOP";
				// startService returns null when the service cannot be found; then no stop alarm
				// is set and no stop time is reported.
				if (cname != null)
					status = status + buildStopStatus(context);
					
				Log.i(logTag, status);
			}
			// ---------- STOP ----------
			else if (action.equals("com.antijammer.STOP_SERVICE_ONLY")) {
				// 	Cancel me
				cancelAlarm(context, "com.antijammer.STOP_SERVICE_ONLY");
				// Stop service
				context.stopService(new Intent().setComponent(cn));
			}
			// ---------- START ----------
			else if (action.equals("com.antijammer.START_SERVICE_ONLY")) {
				// 	Cancel me
				cancelAlarm(context, "com.antijammer.START_SERVICE_ONLY");
				// Start service
				context.startService(new Intent().setComponent(cn));
			}
			// ---------- EXTERNAL ----------
			else if (action.equals("com.antijammer.STOP_SERVICE_AND_SCHEDULE_START_EXTERNAL")) {
				// Scheduling for the current minute with seconds zeroed puts the trigger at or
				// before now, so AlarmManager delivers the internal action right away, in a later
				// onReceive.
				cancelAlarm(context, "com.antijammer.STOP_SERVICE_AND_SCHEDULE_START_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.STOP_SERVICE_AND_SCHEDULE_START");
			}
			else if (action.equals("com.antijammer.START_SERVICE_AND_SCHEDULE_STOP_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP");
			}
			else if (action.equals("com.antijammer.STOP_SERVICE_ONLY_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.STOP_SERVICE_ONLY");
			}
			else if (action.equals("com.antijammer.START_SERVICE_ONLY_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.START_SERVICE_ONLY_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.START_SERVICE_ONLY");
			}	
			// ---------- CANCEL ALL ----------
			else if (action.equals("com.antijammer.CANCEL_ALL")) {
				// Cancel me
				cancelAlarm(context, "com.antijammer.CANCEL_ALL");
				// Cancel all alarms
				cancelAllAlarms(context);
			}
			// ---------- SCHEDULE START ----------
			else if (action.equals("com.antijammer.SCHEDULE_START")) {
				// 	Cancel me
				cancelAlarm(context, "com.antijammer.SCHEDULE_START");				
				// Cancel all alarms
				cancelAllAlarms(context);			
				// Show a status
				String status = "START SCHEDULED " + buildStartStatus(context);
				Log.i(logTag, status);
			}
			// ---------- SCHEDULE STOP ----------
			else if (action.equals("com.antijammer.SCHEDULE_STOP")) {
				// 	Cancel me
				cancelAlarm(context, "com.antijammer.SCHEDULE_STOP");
				// Cancel all alarms
				cancelAllAlarms(context);
				// Show a status
				String status = "STOP SCHEDULED " + buildStopStatus(context);
				Log.i(logTag, status);				
			}
			// ---------- INTERNAL SCHEDULE ----------
			else if (action.equals("com.antijammer.SCHEDULE_START_AND_STOP")) {
				// 	Cancel me
				cancelAlarm(context, "com.antijammer.SCHEDULE_START_AND_STOP");
				// Cancel all alarms
				cancelAllAlarms(context);
				String status = "",
					   toastStatus = "";
				
				// Silences the per-call toasts in buildStartStatus and buildStopStatus so that one
				// combined toast is shown below; it is set back to true afterwards.
				showToast = false;
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				
				// Schedule the appropriate mode depending on the current time				
				boolean isInsideInterval = isWithinInterval(sharedPreferences, Calendar.getInstance());
				
				String startStatus = "";
				// Inside the interval only the stop is scheduled; buildStartStatus is skipped, so
				// no start alarm is set.
				if (isInsideInterval) status += "START/STOP SCHEDULED " + "(DENTRO INTERVALO)";
				
				else {
					// Outside of interval, so first start
					startStatus = buildStartStatus(context);
					// Show a status
					status += "START/STOP SCHEDULED " + startStatus;
				}	
				
				// The stop alarm is set in both cases.
				String stopStatus = buildStopStatus(context);				
				status += " AND " + stopStatus;				
				
				showToast = true;			
				
				if (isInsideInterval)
					toastStatus = context.getResources().getString(R.string.idIniciadoSeParara) + stopStatus;
				else
					toastStatus =  context.getResources().getString(R.string.idSeIniciara2) + startStatus +
						context.getResources().getString(R.string.idSeParara2) + stopStatus;
				
				showToast(context, toastStatus);
				Log.i(logTag, status);
				
			}
			// ---------- EXTERNAL SCHEDULE AND TEST ----------
			else if (action.equals("com.antijammer.SCHEDULE_STOP_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.SCHEDULE_STOP_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.SCHEDULE_STOP");
			}
			else if (action.equals("com.antijammer.SCHEDULE_START_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.SCHEDULE_START_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.SCHEDULE_START");
			}
			else if (action.equals("com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.SCHEDULE_START_AND_STOP");
			}
			else if (action.equals("com.antijammer.VIBRATE")) {
				cancelAlarm(context, "com.antijammer.VIBRATE");
				
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(300);									
			}
			else if (action.equals("com.antijammer.VIBRATE_EXTERNAL")) {
				cancelAlarm(context, "com.antijammer.VIBRATE_EXTERNAL");
				scheduleAlarmNow(context, "com.antijammer.VIBRATE");
			}
			else {
				// ---------- DEFAULT MODE; START AND SCHEDULE STOP ----------
				// Depending on timer; 
				// 	on:		Start the jammer and schedule end time; OR if we have to schedule
				// 			start a schedule start, at the end time of the jammer
				//  off:	Start the jammer cover service
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
								
				boolean isTimerEnabled = sharedPreferences.getBoolean("idTemporizadorActivo", false);
								
				// Timer on: inside the interval start now and schedule the stop, outside it only
				// schedule the start. Timer off: start with no alarms.
				if (isTimerEnabled) {
					
					boolean isInsideInterval = isWithinInterval(sharedPreferences, Calendar.getInstance());
					
					if (isInsideInterval) scheduleAlarmNow(context, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP");
					else scheduleAlarmNow(context, "com.antijammer.SCHEDULE_START");
				}
				else {
					scheduleAlarmNow(context, "com.antijammer.START_SERVICE_ONLY");
				}		    											    	
			}
		}
		else {	
			// -------- NULL ACTION -----------------
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			boolean isTimerEnabled = sharedPreferences.getBoolean("idTemporizadorActivo", false);
							
			if (isTimerEnabled) {
				boolean isInsideInterval = isWithinInterval(sharedPreferences, Calendar.getInstance());
				// With the timer on and outside the interval nothing is scheduled here, unlike the
				// non-null default branch, which schedules the start.
				if (isInsideInterval) scheduleAlarmNow(context, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP");
			}
			else scheduleAlarmNow(context, "com.antijammer.START_SERVICE_ONLY");	
		}
	}
	
	/**
	 * Sets the start alarm from "idHoraInicio" when the timer is enabled and returns the time as
	 * "HH:MMh", plus " (+1d)" when it was moved to tomorrow. Returns "" and sets nothing when the
	 * timer is off. Toasts only while showToast is true.
	 */
	private String buildStartStatus(Context context) {
		String status = "";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences.getBoolean("idTemporizadorActivo", false)) {
			// Show when is programmed the current service
			String time = sharedPreferences.getString("idHoraInicio", "23:00");
			int hora = TimePreference.parseHour(time);
			int minutos = TimePreference.parseMinute(time);
			
			// A day is added when the start time has already passed today
			if (scheduleAlarm(context, time, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP", true)) {				
				// Zero-pads both fields to two digits: 7 and 5 give "07:05h (+1d)".
				String stat = (hora>=10?""+hora:"0"+hora) + ":" + (minutos>=10?""+minutos:"0"+minutos) + "h (+1d)";
				if (showToast) showToast(context, context.getResources().getString(R.string.idSeIniciara) + " " + stat);
				
				status += stat;
			}
			else {
				String stat = (hora>=10?""+hora:"0"+hora) + ":" + (minutos>=10?""+minutos:"0"+minutos) + "h";
				if (showToast) showToast(context, context.getResources().getString(R.string.idSeIniciara) + " " + stat);
				
				status += stat;
			}
		}
		return status;
	}
	
	/**
	 * Same as buildStartStatus but for "idHoraParada"; its alarm stops the service and schedules
	 * the next start.
	 */
	private String buildStopStatus(Context context) {
		String status = "";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (sharedPreferences.getBoolean("idTemporizadorActivo", false)) {
						
			// Show when is programmed the current service
			String time = sharedPreferences.getString("idHoraParada", "7:00");
			int hora = TimePreference.parseHour(time);
			int minutos = TimePreference.parseMinute(time);
			
			// A day is added when the stop time has already passed today
			boolean dayWasAdded = scheduleAlarm(context, time, "com.antijammer.STOP_SERVICE_AND_SCHEDULE_START", true);
			
			// Test to see if we have the interval equal with the start/stop mode (inSameDay)
			String startTime = sharedPreferences.getString("idHoraInicio", "7:00");
			
			// Stop still ahead today, start later than stop, and now before start, e.g. start
			// 23:00, stop 22:00, now 21:00. The label gets "*" and "(+1d)", but the alarm already
			// set stays at today's stop time.
			if (!dayWasAdded && timeToCalendar(startTime).getTimeInMillis() > timeToCalendar(time).getTimeInMillis()
					&& System.currentTimeMillis() < timeToCalendar(startTime).getTimeInMillis()) {
				status += "*";
				dayWasAdded = true;
			}			
							
			if (dayWasAdded) {    	
				String stat = (hora>=10?""+hora:"0"+hora) + ":" + (minutos>=10?""+minutos:"0"+minutos) + "h (+1d)";
				
				if (showToast) showToast(context, context.getResources().getString(R.string.idSeParara) + " " + stat);
				
				status += stat;
			}
			else {				
				String stat = (hora>=10?""+hora:"0"+hora) + ":" + (minutos>=10?""+minutos:"0"+minutos) + "h";				
				if (showToast) showToast(context, context.getResources().getString(R.string.idSeParara) + " " + stat);
				
				status += stat;
			}	    	    
		}   
		
		return status; 
	}
	
	// Build a Calendar from a Time string
	private static Calendar timeToCalendar(String time) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.set(Calendar.HOUR_OF_DAY, TimePreference.parseHour(time));
		currentTime.set(Calendar.MINUTE, TimePreference.parseMinute(time));
		currentTime.set(Calendar.SECOND, 0);
		currentTime.set(Calendar.MILLISECOND, 0);
		
		return currentTime;
	}
	
	/**
	 * Assumes the toast view is a LinearLayout whose first child is the message TextView; any
	 * other layout makes these casts throw ClassCastException.
	 */
	public static void showToast(Context context, CharSequence charSequence) {
		Toast toast = Toast.makeText(context, charSequence, Toast.LENGTH_LONG);
		// Centered text
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		TextView messageTextView = (TextView) linearLayout.getChildAt(0);
		messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		toast.show();
	}
	
	/**
	 * Builds an unpadded "H:M" string, e.g. 9:05 gives "9:5", which parseHour and parseMinute
	 * accept. addInterval is false so the already-passed time is not moved to tomorrow.
	 */
	public static boolean scheduleAlarmNow(Context context, String action) {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		
		return scheduleAlarm(context, (hour +":" + minute), action, false);
	}
	
	/**
	 * Returns true only when addInterval is set and the time has already passed today; the alarm
	 * is then set one day later, e.g. "7:00" at 08:30 fires tomorrow at 07:00.
	 */
	private static boolean scheduleAlarm(Context context, String time, String action, boolean addInterval) {
		boolean dayWasAdded = false;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intentAlarm = null;			

		// Create a calendar with the specified time to schedule
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.set(Calendar.HOUR_OF_DAY, TimePreference.parseHour(time));
		alarmTime.set(Calendar.MINUTE, TimePreference.parseMinute(time));
		alarmTime.set(Calendar.SECOND, 0);
		alarmTime.set(Calendar.MILLISECOND, 0);
		
		if (addInterval && alarmTime.getTimeInMillis() < System.currentTimeMillis()) {
			// If the scheduled time has already passed, then add an interval of 24h
			alarmTime.add(Calendar.DAY_OF_YEAR, 1);
			dayWasAdded = true;
		}

		// Set the alarm
		PendingIntent pintent = buildAlarmIntent(context, action);

		if (pintent == null) {
			intentAlarm = new Intent(context, ServiceStarter.class);
			intentAlarm.setAction(action);

			// Not repeating:
			pintent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// RTC_WAKEUP wakes the device. Setting an alarm with an equal PendingIntent replaces the
		// previous one, so each action has at most one pending alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pintent);
		
		return dayWasAdded;
	}

	
	
	/**
	 * True when the current time is strictly between start and stop. A stop earlier than the start
	 * is moved to the next day, so 23:00 to 7:00 spans the night, and before 23:00 the night that
	 * began yesterday is checked, so 03:00 is inside. Both bounds are exclusive, so
	 * equal start and stop is never inside.
	 */
	public static boolean isWithinInterval(SharedPreferences sharedPreferences, Calendar currentCalendar) {
		
		boolean isInsideInterval = false;
		
		// Get the start and stop times
		String startTime = sharedPreferences.getString("idHoraInicio", "23:00");
		String stopTime = sharedPreferences.getString("idHoraParada", "7:00");		
		
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarStop = Calendar.getInstance();
		
		calendarStart.set(Calendar.HOUR_OF_DAY, TimePreference.parseHour(startTime));
		calendarStart.set(Calendar.MINUTE, TimePreference.parseMinute(startTime));
		calendarStart.set(Calendar.SECOND, 0);
		calendarStart.set(Calendar.MILLISECOND, 0);
		
		calendarStop.set(Calendar.HOUR_OF_DAY, TimePreference.parseHour(stopTime));
		calendarStop.set(Calendar.MINUTE, TimePreference.parseMinute(stopTime));
		calendarStop.set(Calendar.SECOND, 0);
		calendarStop.set(Calendar.MILLISECOND, 0);
		
		if (calendarStop.getTimeInMillis() < calendarStart.getTimeInMillis()) {
			calendarStop.add(Calendar.DAY_OF_YEAR, 1);
			// Before today's start, the current time belongs to the interval that began yesterday
			if (currentCalendar.getTimeInMillis() < calendarStart.getTimeInMillis()) {
				calendarStart.add(Calendar.DAY_OF_YEAR, -1);
				calendarStop.add(Calendar.DAY_OF_YEAR, -1);
			}
		}
		
		// Test the current time to see if we are inside of the interval
		if (currentCalendar.getTimeInMillis() > calendarStart.getTimeInMillis() && currentCalendar.getTimeInMillis() < calendarStop.getTimeInMillis())
			isInsideInterval = true;
		
		return isInsideInterval;
	}
	
	/**
	 * AlarmManager matches alarms by equal intents, so a newly built PendingIntent with the same
	 * action cancels the alarm set earlier.
	 */
	private static void cancelAlarm(Context context, String action) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pintent = buildAlarmIntent(context, action);

		if (pintent != null) alarmManager.cancel(pintent);
	}

	private static PendingIntent buildAlarmIntent(Context context, String action) {

		Intent intentAlarma = new Intent(context, ServiceStarter.class);
		intentAlarma.setAction(action);

		// Each action gets its own request code; FLAG_CANCEL_CURRENT replaces any existing
		// PendingIntent with the same intent and code.
		return PendingIntent.getBroadcast(context, hashRequestCode(action), intentAlarma, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Calculate a request code as the position-weighted sum of the action's characters.
	 */
	private static int hashRequestCode(String action) {
		// Example: "ab" gives 97*1 + 98*2 = 293. Different actions can sum to the same value.
		int sumaPonderada = 0;
		
		for (int i = 0; i < action.length(); i++)
			sumaPonderada += action.charAt(i) * (i + 1);

		return sumaPonderada;
	}
	
	/**
	 * Covers only the six internal scheduled actions; "_EXTERNAL", CANCEL_ALL, VIBRATE and
	 * SCHEDULE_START_AND_STOP alarms are left as they are.
	 */
	private static void cancelAllAlarms(Context context) {
		// Cancel all alarms
		cancelAlarm(context, "com.antijammer.STOP_SERVICE_AND_SCHEDULE_START");
		cancelAlarm(context, "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP");
		cancelAlarm(context, "com.antijammer.START_SERVICE_ONLY");
		cancelAlarm(context, "com.antijammer.STOP_SERVICE_ONLY");
		
		cancelAlarm(context, "com.antijammer.SCHEDULE_START");
		cancelAlarm(context, "com.antijammer.SCHEDULE_STOP");			
	}
}
