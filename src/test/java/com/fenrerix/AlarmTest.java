/*
 * Checks the alarm path end to end under Robolectric: Host pushes radio states and GSM levels into
 * the running service, run lets its real-time timers elapse, and the assertions read the sound
 * pool, notification, vibrator, tone generator, music volume and the main screen's siren and text.
 * The last four tests build CoverService on its own and set its fields to test the alarm rule, the
 * tick, the signal listener and the client fan-out. close destroys any service Host made, so no
 * timer reaches the next test.
 */
package com.fenrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	final Host host = new Host();
	AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);

	@After
	public void close() {
		host.close();
	}

	String title() {
		// Concatenating with "" turns a missing title into "null" rather than throwing, so a wrong
		// notification fails as an unequal string.
		return "" + host.notification().extras.getCharSequence(Notification.EXTRA_TITLE);
	}

	String text() {
		return "" + host.notification().extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	boolean sounded() {
		// Needs a created service; until launch binds one, host.service is null.
		return shadowOf(host.service.soundPool).wasResourcePlayed(R.raw.alarma);
	}

	/** Launches with coverage, lets the alarm arm, then the radio goes out of service. */
	AntiJammerActivity outOfService() throws Exception {
		AntiJammerActivity screen = host.launch().get();
		host.run(1500);
		host.radio(ServiceState.STATE_OUT_OF_SERVICE, 20);
		host.run(2000);
		return screen;
	}

	@Test
	public void outOfServiceRaisesTheAlarmAndRecoveryEndsIt() throws Exception {
		AntiJammerActivity screen = outOfService();
		assertTrue(sounded());
		assertEquals(host.app.getString(R.string.idAlarma), title());
		assertEquals(R.drawable.sirennot, host.notification().icon);
		assertEquals(R.drawable.siren, MainScreenTest.siren(screen));
		assertTrue(MainScreenTest.text(screen).endsWith(screen.getString(R.string.idPulsaParaParar)));
		// Back in service at the same level, within 2 s the notification is expected to return to
		// the plain title with empty text and the siren to sireng.
		host.radio(ServiceState.STATE_IN_SERVICE, 20);
		host.run(2000);
		assertEquals("Anti Jammer", title());
		assertEquals("", text());
		assertEquals(R.drawable.sireng, MainScreenTest.siren(screen));
	}

	@Test
	public void signalLostForTheJumpTimeVibratesWarnsAndRaisesTheAlarm() throws Exception {
		// With a 2000 ms jump time, level 0 while in service is expected to vibrate 300 ms at once
		// but hold the sound until the jump time has passed; the 3 s run covers that with slack.
		host.prefs().edit().putString("idTiempoSaltoAlarma", "2000").putBoolean("idVibrar0dbm", true)
				.putBoolean("idPreaviso", true).commit();
		host.launch();
		host.run(1500);
		host.radio(ServiceState.STATE_IN_SERVICE, 0);
		assertEquals(300, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(sounded());
		host.run(3000);
		assertTrue(sounded());
		assertEquals(host.app.getString(R.string.idAlarma), title());
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == 5));
	}

	@Test
	public void tappingTheSirenSilencesTheAlarmAndGivesTheVolumeBack() throws Exception {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		AntiJammerActivity screen = outOfService();
		// The alarm is expected to set music to 80% of its maximum, truncated: a maximum of 15
		// gives (int) 12.0 = 12. The level 3 set before must come back after the tap and one host
		// step.
		assertEquals((int) (0.8f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.sirenImage.performClick();
		host.step();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void silentRingerKeepsTheAlarmQuietUnlessSilentModeIsSet() {
		host.launch();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		host.service.startAlarm();
		assertFalse(sounded());
		host.prefs().edit().putBoolean("idModoSilencio", true).commit();
		host.service.startAlarm();
		assertTrue(sounded());
	}

	@Test
	public void foregroundNotificationShowsTheStopHourWhileTheTimerIsOn() {
		// With no stop hour stored, the notification shows 07:00; the later commits must reach the
		// running service with no relaunch, "8:15" shown padded as 08:15, and turning the timer
		// off empties the text.
		Host.noon();
		host.prefs().edit().putBoolean("idTemporizadorActivo", true).commit();
		host.launch();
		assertEquals("Hora parada: 07:00h", text());
		host.prefs().edit().putString("idHoraParada", "8:15").commit();
		assertEquals("Hora parada: 08:15h", text());
		host.prefs().edit().putBoolean("idTemporizadorActivo", false).commit();
		assertEquals("", text());
	}

	@Test
	public void settingsReachTheRunningService() throws Exception {
		host.launch();
		// A volume of "2" is expected as a gain of 0.4, and test mode lets the power-off state
		// raise the alarm, which must then play at that gain.
		host.prefs().edit().putString("idVolumen", "2").putBoolean("idModoTest", true)
				.putString("idSonido", "digiGreen").commit();
		assertEquals(0.4f, host.service.gain, 0.001f);
		host.run(1500);
		host.radio(ServiceState.STATE_POWER_OFF, 20);
		host.run(2000);
		assertEquals(0.4f, shadowOf(host.service.soundPool).getResourcePlaybacks(R.raw.alarma).get(0).leftVolume, 0.001f);
	}

	@Test
	public void shutdownStopsTheAlarmAndTheTimer() throws Exception {
		host.launch();
		host.run(1500);
		// Sent as a real broadcast so the service's registered receiver gets it; afterwards the
		// service must be stopped, and an out-of-service state raises nothing.
		host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		host.step();
		assertFalse(host.started);
		host.radio(ServiceState.STATE_OUT_OF_SERVICE, 20);
		host.run(1500);
		assertFalse(sounded());
		assertEquals("Anti Jammer", title());
	}

	@Test
	public void alarmIsRequiredOutOfServiceOrSignalLostAndRadioOffOnlyInTestMode() {
		// Built without create, so only fields are set and read; the alarm is needed for
		// phoneState 1 or out of service, and for power off only in test mode.
		CoverService service = Robolectric.buildService(CoverService.class).get();
		service.serviceState = ServiceState.STATE_IN_SERVICE;
		assertFalse(service.isAlarmRequired());
		service.phoneState = 1;
		assertTrue(service.isAlarmRequired());
		service.phoneState = 0;
		service.serviceState = ServiceState.STATE_OUT_OF_SERVICE;
		assertTrue(service.isAlarmRequired());
		service.serviceState = ServiceState.STATE_POWER_OFF;
		assertFalse(service.isAlarmRequired());
		service.testMode = true;
		assertTrue(service.isAlarmRequired());
	}

	@Test
	public void tickRaisesAfterTheJumpTimeAndBeepsInTheLastFiveSeconds() {
		CoverService service = Robolectric.buildService(CoverService.class).create().get();
		TickTask tick = new TickTask(new SignalStrengthListener(service));
		// With alarmJumpTime -1, counter 3000 needs two ticks to set phoneState to 1. With 10000
		// and the warning on, the tick from 3000 is silent, the next plays one tone, and the tick
		// from 9000 adds none, after which phoneState is 1.
		service.alarmJumpTime = -1;
		service.counter = 3000;
		tick.run();
		assertEquals(0, service.phoneState);
		tick.run();
		assertEquals(1, service.phoneState);
		service.phoneState = 0;
		service.alarmJumpTime = 10000;
		service.warningEnabled = true;
		service.counter = 3000;
		tick.run();
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		tick.run();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		service.counter = 9000;
		tick.run();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(1, service.phoneState);
		// Built outside Host, so close does not reach it, and it is destroyed here.
		service.onDestroy();
	}

	@Test
	public void signalListenerTurnsAsuIntoDbmAndUnknownIntoNoSignal() {
		CoverService service = Robolectric.buildService(CoverService.class).create().get();
		SignalStrengthListener listener = new SignalStrengthListener(service);
		// ASU 15 is expected as -113 + 2 × 15 = -83 dBm, the mapping Host.radio also uses for
		// RSSI; an unavailable RSSI must mean level 0.
		listener.onSignalStrengthChanged(15);
		assertEquals(-83, service.signalDbm);
		CellSignalStrength unknown = CellSignalStrengthGsmBuilder.newBuilder().setRssi(CellInfo.UNAVAILABLE).build();
		listener.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(unknown)).build());
		assertEquals(0, service.signalLevel);
		assertTrue(service.alarmTimer != null);
		service.onDestroy();
	}

	@Test
	public void statusGoesToEveryLiveClientAndDropsADeadOne() {
		CoverService service = Robolectric.buildService(CoverService.class).create().get();
		// Its transact always throws DeadObjectException, as a dead client's binder does; other
		// boolean calls answer false and the rest null. One status send must drop it, keep the
		// live messenger and post notification 1010.
		IBinder dead = (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IBinder.class},
				(proxy, method, args) -> {
					if (method.getName().equals("transact"))
						throw new DeadObjectException();
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		Messenger live = new Messenger(service.messenger.getBinder());
		service.clients.add(live);
		service.clients.add(new Messenger(dead));
		CoverService.sendStatusToClients(service);
		assertEquals(Collections.singletonList(live), service.clients);
		assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1010) != null);
		service.onDestroy();
	}
}
