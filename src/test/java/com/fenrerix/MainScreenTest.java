/*
 * Checks what the main screen shows and how it drives the service. The siren image, identified by
 * the drawable resource it was created from, and the info text follow the service's messages. The
 * idActivo preference and the exit menu item start, bind, stop or unbind the service through Host.
 * messageHandlerFollowsStageLevelAndDbm feeds messages straight to an ActivityMessageHandler with
 * no service running.
 */
package com.fenrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;
import android.view.View;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	final Host host = new Host();

	@After
	public void close() {
		host.close();
	}

	static int siren(AntiJammerActivity screen) {
		return shadowOf(screen.sirenImage.getDrawable()).getCreatedFromResId();
	}

	static String text(AntiJammerActivity screen) {
		return screen.infoText.getText().toString();
	}

	@Test
	public void launchWithProtectionOffShowsItInactive() {
		host.prefs().edit().putBoolean("idActivo", false).commit();
		AntiJammerActivity screen = host.launch().get();
		assertEquals(R.drawable.sirenbn, siren(screen));
		assertEquals(screen.getString(R.string.idServicioNoActivo), text(screen));
		assertNull(host.service);
	}

	@Test
	public void launchChecksGsmAndSaysNoGsmWhenNoStatusComesIn30Seconds() {
		// Out of service from the start, the screen shows the check-GSM warning; idleFor then
		// moves the looper clock 30 s with no status arriving, so the text must turn to idNoGSM.
		host.radioState = ServiceState.STATE_OUT_OF_SERVICE;
		AntiJammerActivity screen = host.launch().get();
		assertEquals(R.drawable.warning, siren(screen));
		assertEquals(screen.getString(R.string.idCheckGSM), text(screen));
		assertTrue(host.started);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(screen.getString(R.string.idNoGSM), text(screen));
	}

	@Test
	public void boundScreenShowsTheServiceStatusEverySecond() throws Exception {
		// Level 15 reads as -113 + 2 × 15 = -83 dBm, and 25 as -63. secondsSinceAlive is zeroed
		// and START_SERVICE_ONLY fired at once; after 2.5 s the count must be at most 3.
		host.gsmLevel = 15;
		AntiJammerActivity screen = host.launch().get();
		host.run(2500);
		assertEquals(R.drawable.sireng, siren(screen));
		assertEquals(screen.getString(R.string.idAllIsOk), text(screen));
		assertEquals(15, screen.lastSignalLevel);
		assertEquals(-83, screen.lastSignalDbm);
		host.radio(ServiceState.STATE_IN_SERVICE, 25);
		host.service.secondsSinceAlive = 0;
		ServiceStarter.scheduleAlarmNow(host.app, "com.antijammer.START_SERVICE_ONLY");
		host.run(2500);
		assertEquals(25, screen.lastSignalLevel);
		assertEquals(-63, screen.lastSignalDbm);
		assertTrue(host.service.secondsSinceAlive <= 3);
	}

	@Test
	public void protectionSwitchStopsAndStartsTheService() {
		AntiJammerActivity screen = host.launch().get();
		assertNotNull(screen.serviceMessenger);
		host.prefs().edit().putBoolean("idActivo", false).commit();
		// With protection off, the service is neither started nor bound, so Host destroys it;
		// turning it on again must restart it, rebind it and register the screen's client
		// messenger.
		host.step();
		assertNull(host.service);
		assertFalse(screen.bound);
		assertEquals(R.drawable.sirenbn, siren(screen));
		host.prefs().edit().putBoolean("idActivo", true).commit();
		host.step();
		assertTrue(host.started);
		assertTrue(screen.bound);
		assertTrue(host.service.clients.contains(screen.clientMessenger));
	}

	@Test
	public void exitOutsideTheTimerWindowStopsTheServiceAndSchedulesTheStart() {
		Host.noon();
		// At noon with the timer on, the time falls outside the timer window, so exiting must stop
		// the service and leave the start-and-schedule-stop alarm next.
		host.prefs().edit().putBoolean("idTemporizadorActivo", true).commit();
		AntiJammerActivity screen = host.launch().get();
		assertTrue(host.started);
		shadowOf(screen).clickMenuItem(R.id.salir);
		host.step();
		assertTrue(screen.isFinishing());
		assertNull(host.service);
		assertEquals("com.antijammer.START_SERVICE_AND_SCHEDULE_STOP",
				shadowOf(host.alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void adBannerShowsOnTheMainScreen() {
		AntiJammerActivity screen = host.launch().get();
		AdView ad = (AdView) screen.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getText().toString().contains("security"));
	}

	@Test
	public void messageHandlerFollowsStageLevelAndDbm() {
		host.prefs().edit().putBoolean("idActivo", false).commit();
		AntiJammerActivity screen = host.launch().get();
		ActivityMessageHandler handler = new ActivityMessageHandler(screen);
		// Message.obtain(null, what, arg1, arg2): what 5 carries stage 3, shown as sireng normally
		// and as siren in test mode; 6, 10 and 9 carry the level, the dBm and the service state.
		handler.handleMessage(Message.obtain(null, 5, 3, 0));
		assertEquals(R.drawable.sireng, siren(screen));
		screen.testMode = true;
		handler.handleMessage(Message.obtain(null, 5, 3, 0));
		assertEquals(R.drawable.siren, siren(screen));
		assertEquals(screen.getString(R.string.idAlarmJammed) + "\n" + screen.getString(R.string.idPulsaParaParar)
				+ "\n" + screen.getString(R.string.idTestModeOn), text(screen));
		handler.handleMessage(Message.obtain(null, 6, 12, 0));
		handler.handleMessage(Message.obtain(null, 10, -89, 0));
		handler.handleMessage(Message.obtain(null, 9, 77, 0));
		assertEquals(12, screen.lastSignalLevel);
		assertEquals(-89, screen.lastSignalDbm);
		assertEquals(3, screen.serviceState);
	}
}
