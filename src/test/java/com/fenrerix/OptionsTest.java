/*
 * Checks the options screen by driving its preference list as a user would. click finds a
 * preference's row and taps it, pick sets a time in a TimePreference dialog and confirms it, and
 * browser gives Robolectric an app for https links while making it refuse intents that nothing
 * resolves. The tests cover saved values and the refusal of equal start and stop times, the share
 * chooser, the tweet and donate intents, the ad rows, the DO_NOTHING action and the time helpers.
 */
package com.fenrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	final Host host = new Host();
	final ShadowPackageManager packages = shadowOf(host.app.getPackageManager());

	@After
	public void close() {
		host.close();
	}

	OptionsActivity options() {
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	/** Taps the row of the preference with the key, as the options list does. */
	static int click(OptionsActivity options, String key) {
		ListView list = options.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == options.findPreference(key)) {
				list.performItemClick(null, i, i);
				return i;
			}
		throw new AssertionError(key);
	}

	static void pick(OptionsActivity options, String key, int hour, int minute) {
		click(options, key);
		AlertDialog dialog = (AlertDialog) ((TimePreference) options.findPreference(key)).getDialog();
		// The dialog's custom container holds the TimePicker as its first child; the final idle
		// runs whatever the confirm posts to the main looper.
		TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A browser on the phone, and Robolectric refusing what no app can open, as Android does. */
	void browser() {
		// With checkActivities on, startActivity throws for an intent no activity resolves, so a
		// tweet or donate link with no browser would fail the test.
		shadowOf(host.app).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, web);
	}

	@Test
	public void menuOpensOptionsWithValuesAndPickersRefuseEqualTimes() {
		host.prefs().edit().putBoolean("idActivo", false).putBoolean("idPreaviso", true).commit();
		AntiJammerActivity screen = host.launch().get();
		shadowOf(screen).clickMenuItem(R.id.opciones);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), started.getComponent().getClassName());
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started).setup().get();
		assertFalse(options.activePref.isChecked());
		assertTrue(options.warningPref.isChecked());

		// A start of 7:00 equals the stop, which is either stored or the default 7:00, so it is
		// refused with a toast and the start stays unset or 23:00. A start of 8:05 is saved
		// unpadded as "8:5", passed to the stop preference's previousValue and shown padded as
		// 08:05. A stop of 8:05 then equals the start and is refused, leaving 7:00.
		pick(options, "idHoraInicio", 7, 0);
		assertEquals(options.getString(R.string.idHoraInicioDifHoraParada), ShadowToast.getTextOfLatestToast());
		assertEquals("23:00", host.prefs().getString("idHoraInicio", "23:00"));
		pick(options, "idHoraInicio", 8, 5);
		assertEquals("8:5", host.prefs().getString("idHoraInicio", null));
		assertEquals("8:5", options.stopTimePref.previousValue);
		assertEquals("08:05", TimePreference.formatTime(screen.startTime));
		pick(options, "idHoraParada", 8, 5);
		assertEquals("7:00", host.prefs().getString("idHoraParada", "7:00"));
	}

	@Test
	public void shareGivesEachAppItsOwnTexts() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Both apps answer ACTION_SEND for text. The chooser must target Twitter with the tweet
		// text and offer the mail app, first among the initial intents, with the other text.
		for (String app : new String[] {"com.twitter.android", "com.example.mail"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Share";
			packages.addResolveInfoForIntent(send, info);
		}
		OptionsActivity options = options();
		click(options, "share");
		Intent chooser = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent twitter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(options.getString(R.string.estoy_usando_antijammer_tweet), twitter.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.example.mail", mail.getPackage());
		assertEquals(options.getString(R.string.estoy_usando_antijammer), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tweetUsesTheTwitterAppOrElseTheWebIntent() {
		browser();
		OptionsActivity options = options();
		click(options, "tweet");
		Intent web = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// With no Twitter app, the tweet goes to the browser as a VIEW link ending in the
		// URL-encoded tweet text. Once an activity of that package accepts ACTION_SEND, the same
		// click must address it directly.
		assertTrue(web.getDataString().endsWith(URLEncoder.encode(options.getString(R.string.estoy_usando_antijammer_tweet))));
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		packages.addActivityIfNotPresent(twitter);
		packages.addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND));
		click(options, "tweet");
		Intent app = shadowOf(options).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", app.getComponent().getClassName());
		assertEquals(options.getString(R.string.estoy_usando_antijammer_tweet), app.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void donateOpensTheDonationPage() {
		browser();
		OptionsActivity options = options();
		click(options, "donate");
		Intent page = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("donations"));
	}

	@Test
	public void optionsListShowsBothAdRows() {
		OptionsActivity options = options();
		ListView list = options.getListView();
		// click is used here for its position, which getView needs. The anuncio row is a layout
		// ending in an AdView, while the admob row is itself an AdView.
		View adRow = list.getAdapter().getView(click(options, "anuncio"), null, list);
		View admobRow = list.getAdapter().getView(click(options, "admob"), null, list);
		LinearLayout row = (LinearLayout) adRow;
		assertTrue(((AdView) row.getChildAt(row.getChildCount() - 1)).getText().toString().contains("games"));
		assertTrue(admobRow instanceof AdView);
	}

	@Test
	public void doNothingActionClosesTheScreens() {
		Intent doNothing = new Intent("com.antijammer.DO_NOTHING");
		// The DO_NOTHING action makes both screens finish during create; DoNothing started without
		// it stays open.
		assertTrue(Robolectric.buildActivity(OptionsActivity.class, doNothing).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(DoNothing.class, doNothing).create().get().isFinishing());
		assertFalse(Robolectric.buildActivity(DoNothing.class).create().get().isFinishing());
	}

	@Test
	public void timeIsParsedFromHAndMAndFormattedPadded() {
		assertEquals(23, TimePreference.parseHour("23:45"));
		assertEquals(5, TimePreference.parseMinute("7:05"));
		assertEquals("07:05", TimePreference.formatTime("7:5"));
		assertEquals("12:30", TimePreference.formatTime("12:30"));
		// Time strings are "H:M" with unpadded fields. A string with no colon has no minute part,
		// so parseMinute is expected to throw ArrayIndexOutOfBoundsException, and the catch is the
		// pass.
		try {
			TimePreference.parseMinute("7");
			throw new AssertionError();
		}
		catch (ArrayIndexOutOfBoundsException e) {
		}
	}
}
