/*
 * Checks the receiver that starts and stops the service on a daily timer. Tests store start and
 * stop hours, deliver actions to ServiceStarter directly or as broadcasts, then read the toasts
 * and the pending alarms by their saved intents' actions. noon runs before each test so the local
 * clock sits near 12:00 and today(h, m) gives fixed times relative to it.
 */
package com.fenrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
	static final String START = "com.antijammer.START_SERVICE_AND_SCHEDULE_STOP";
	static final String STOP = "com.antijammer.STOP_SERVICE_AND_SCHEDULE_START";
	static final long DAY = 24 * 3600000L;
	final Host host = new Host();

	@Before
	public void noon() {
		Host.noon();
	}

	@After
	public void close() {
		host.close();
	}

	void timer(String start, String stop) {
		host.prefs().edit().putBoolean("idTemporizadorActivo", true).putString("idHoraInicio", start)
				.putString("idHoraParada", stop).commit();
	}

	void receive(String action) {
		// Calls onReceive directly, so Host acts on any service start only at its next step.
		new ServiceStarter().onReceive(host.app, new Intent(action));
	}

	List<String> actions() {
		return host.alarms.getScheduledAlarms().stream()
				.map(alarm -> shadowOf(alarm.operation).getSavedIntent().getAction()).collect(Collectors.toList());
	}

	ScheduledAlarm alarm(String action) {
		return host.alarms.getScheduledAlarms().stream()
				.filter(alarm -> action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst().get();
	}

	/** The time comes: the host fires the alarm set for it. */
	void fire(String action) {
		host.alarms.fireAlarm(alarm(action));
		host.step();
	}

	boolean inside(long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		return ServiceStarter.isWithinInterval(host.prefs(), now);
	}

	static long today(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Today's date in the noon zone at the given time, to the millisecond, as trigger times
		// are compared exactly.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Test
	public void bootStartsTheService() {
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.step();
		assertTrue(host.started);
	}

	@Test
	public void timerStartsAndStopsTheServiceAtItsHoursUntilTurnedOff() {
		// At noon, 13:00 to 14:00 lies ahead, so boot only schedules the start. Firing it starts
		// the service and sets the stop for today 14:00, and firing that stops the service and
		// schedules the next start. With the screen launched, turning the timer off must cancel
		// both alarms.
		timer("13:00", "14:00");
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.step();
		assertNull(host.service);
		assertEquals(host.app.getString(R.string.idSeIniciara) + " 13:00h", ShadowToast.getTextOfLatestToast());
		fire(START);
		assertTrue(host.started);
		assertEquals(host.app.getString(R.string.idSeParara) + " 14:00h", ShadowToast.getTextOfLatestToast());
		assertEquals(today(14, 0), alarm(STOP).triggerAtTime);
		fire(STOP);
		assertNull(host.service);
		assertTrue(actions().contains(START));
		host.launch();
		host.prefs().edit().putBoolean("idTemporizadorActivo", false).commit();
		host.step();
		assertFalse(actions().contains(START));
		assertFalse(actions().contains(STOP));
	}

	@Test
	public void vibrateActionVibrates300Ms() {
		host.app.sendBroadcast(new Intent("com.antijammer.VIBRATE_EXTERNAL").setClass(host.app, ServiceStarter.class));
		host.step();
		assertEquals(300, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void intervalSpansMidnightAndExcludesItsBounds() {
		// 23:00 to 7:00 crosses midnight: 23:30, 3:00 and 6:59 next day are inside, while 23:00,
		// 7:00 and noon are not, so both bounds are excluded. Equal bounds give an empty window.
		timer("23:00", "7:00");
		assertTrue(inside(today(23, 30)));
		assertTrue(inside(today(6, 59) + DAY));
		assertTrue(inside(today(3, 0)));
		assertFalse(inside(today(23, 0)));
		assertFalse(inside(today(7, 0) + DAY));
		assertFalse(inside(today(12, 0)));
		timer("9:00", "9:00");
		assertFalse(inside(today(9, 0)));
	}

	@Test
	public void startAndStopAreScheduledWithTheirDayAndTold() {
		// At noon, 23:00 to 7:00 starts today and stops tomorrow. For 14:00 to 13:05 and 11:00 to
		// 13:00, noon is already inside, so protection starts now and the stop falls today at
		// 13:05 or 13:00. The 11:00 case schedules no start.
		timer("23:00", "7:00");
		receive("com.antijammer.SCHEDULE_START_AND_STOP");
		assertEquals("Se iniciará a las 23:00h y se parará a las 07:00h (+1d)", ShadowToast.getTextOfLatestToast());
		assertEquals(today(23, 0), alarm(START).triggerAtTime);
		assertEquals(today(7, 0) + DAY, alarm(STOP).triggerAtTime);
		timer("14:00", "13:05");
		receive("com.antijammer.SCHEDULE_START_AND_STOP");
		assertEquals("Protección iniciada. Se parará a las *13:05h (+1d)", ShadowToast.getTextOfLatestToast());
		assertEquals(today(13, 5), alarm(STOP).triggerAtTime);
		timer("11:00", "13:00");
		receive("com.antijammer.SCHEDULE_START_AND_STOP");
		assertEquals("Protección iniciada. Se parará a las 13:00h", ShadowToast.getTextOfLatestToast());
		assertFalse(actions().contains(START));
	}

	@Test
	public void eachExternalActionRepostsItsInternalTwin() {
		// Each _EXTERNAL alarm, once received, must be gone and replaced by its internal twin;
		// alarms add up over the loop, so only presence is checked.
		for (String twin : new String[] {"STOP_SERVICE_AND_SCHEDULE_START", "START_SERVICE_AND_SCHEDULE_STOP",
				"STOP_SERVICE_ONLY", "START_SERVICE_ONLY", "SCHEDULE_STOP", "SCHEDULE_START",
				"SCHEDULE_START_AND_STOP", "VIBRATE"}) {
			String action = "com.antijammer." + twin;
			ServiceStarter.scheduleAlarmNow(host.app, action + "_EXTERNAL");
			receive(action + "_EXTERNAL");
			assertFalse(actions().contains(action + "_EXTERNAL"));
			assertTrue(action, actions().contains(action));
		}
	}

	@Test
	public void cancelAllCancelsTheInternalAlarms() {
		timer("23:00", "7:00");
		// CANCEL_ALL must clear every alarm set here: the timer's pair, START_SERVICE_ONLY and its
		// own.
		receive("com.antijammer.SCHEDULE_START_AND_STOP");
		ServiceStarter.scheduleAlarmNow(host.app, "com.antijammer.START_SERVICE_ONLY");
		ServiceStarter.scheduleAlarmNow(host.app, "com.antijammer.CANCEL_ALL");
		receive("com.antijammer.CANCEL_ALL");
		assertTrue(actions().isEmpty());
	}

	@Test
	public void nullActionStartsByTheTimer() {
		timer("23:00", "7:00");
		// With no action, the timer decides: outside 23:00 to 7:00 nothing is scheduled, inside
		// 11:00 to 13:00 only the timed start, and with the timer off START_SERVICE_ONLY.
		receive(null);
		assertTrue(actions().isEmpty());
		timer("11:00", "13:00");
		receive(null);
		assertEquals(List.of(START), actions());
		host.prefs().edit().putBoolean("idTemporizadorActivo", false).commit();
		receive(null);
		assertTrue(actions().contains("com.antijammer.START_SERVICE_ONLY"));
	}
}
