package com.fenrerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Plays the part of Android and the phone for the app under Robolectric, and no more: creates
 * the service when a screen binds with BIND_AUTO_CREATE and connects the binding to its binder,
 * starts and stops it when the app asks, fires the alarms that fall due, runs the main looper,
 * and reports the radio's state to the service's listeners.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	ServiceController<CoverService> controller;
	CoverService service;
	boolean started;
	int startId, radioState = ServiceState.STATE_IN_SERVICE, gsmLevel = 20;

	Host() {
		prepare();
	}

	/** Launches the main screen with the launcher's intent. */
	ActivityController<AntiJammerActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, AntiJammerActivity.class);
		ActivityController<AntiJammerActivity> screen = Robolectric.buildActivity(AntiJammerActivity.class, intent);
		screen.create();
		step();
		screen.start().resume().visible();
		step();
		return screen;
	}

	/** One turn of the system: services, main looper and alarms, until nothing more falls due. */
	void step() {
		do {
			services();
			shadowOf(Looper.getMainLooper()).idle();
		} while (services() | fireDue());
	}

	private boolean fireDue() {
		ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		if (due == null || due.triggerAtTime > System.currentTimeMillis())
			return false;
		alarms.fireAlarm(due);
		return true;
	}

	/** Runs the system for the given real time, as the service's timers run in real time. */
	void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
			step();
		step();
	}

	/** Creates, starts, stops and destroys the service as the app's calls ask; true if any did. */
	private boolean services() {
		boolean bound = !shadowApp.getBoundServiceConnections().isEmpty(), acted = false;
		if (bound && service == null) {
			create();
			acted = true;
		}
		while (shadowApp.getNextStartedService() != null) {
			create();
			started = acted = true;
			controller.startCommand(0, ++startId);
		}
		while (shadowApp.getNextStoppedService() != null) {
			started = false;
			acted = true;
		}
		if (service != null && !started && !bound) {
			controller.destroy();
			service = null;
			prepare();
			acted = true;
		}
		return acted;
	}

	/** The next service instance; its binder answers binds, as onBind hands out its messenger's. */
	private void prepare() {
		controller = Robolectric.buildService(CoverService.class, new Intent(app, CoverService.class));
		shadowApp.setComponentNameAndServiceForBindService(
				new ComponentName(app, CoverService.class), controller.get().messenger.getBinder());
	}

	private void create() {
		if (service == null) {
			service = controller.get();
			controller.create();
			radio(radioState, gsmLevel);
		}
	}

	/** The radio reports its state and GSM level (0-31, 99 unknown) as a device does. */
	void radio(int state, int level) {
		radioState = state;
		gsmLevel = level;
		if (service == null)
			return;
		ShadowTelephonyManager radio = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
		ServiceState serviceState = new ServiceState();
		serviceState.setState(state);
		radio.setServiceState(serviceState);
		CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder()
				.setRssi(level == 99 ? CellInfo.UNAVAILABLE : 2 * level - 113).build();
		radio.setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(gsm)).build());
		radio.getListener().onSignalStrengthChanged(level == 99 ? -1 : level);
	}

	/** Ends the service as Android does when the process goes, so no timer outlives a test. */
	void close() {
		if (service != null)
			controller.destroy();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Sets the local time zone so that it is about noon now, which makes the timer's rules fixed. */
	static void noon() {
		long sinceMidnight = System.currentTimeMillis() % (24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - sinceMidnight), "noon"));
	}

	/** The service's notification, as the status bar shows it. */
	Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1337);
		return shown != null ? shown : shadowOf(service).getLastForegroundNotification();
	}
}
