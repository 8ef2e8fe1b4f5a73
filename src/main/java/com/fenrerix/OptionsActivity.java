/*
 * Preference screen inflated from R.xml.options that first copies the stored settings into public
 * fields and then sets four checkboxes from them. It also passes each hour preference the other's
 * stored hour and a shared message. The tweet, share and donate entries get click listeners, while
 * shareApp and postTweet are static helpers that open a share chooser or a tweet. onCreate starts
 * an analytics session and onDestroy stops it. The PreferenceChangeListener is registered in
 * onResume and removed in onPause, so it hears changes only while the screen is in front.
 */
package com.fenrerix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *	Preferences screen.
 */
public class OptionsActivity extends PreferenceActivity {
	/** 
	 * Google tracking id.
	 */
	public String trackingId;
	/** 
	 * Google analytics tracker.
	 */
	public GoogleAnalyticsTracker tracker;

	/** 
	 * Tag used by the trackers.
	 */
	private String tag = "OptionsActivity";
	
	/** 
	 * Checkbox preference.
	 */
	CheckBoxPreference activePref;
	/**
	 * Bound by key with findPreference in onCreate, after the XML has been inflated.
	 */
	EditTextPreference intervalPref;
	ListPreference volumesPref, timeoutPref;
	CheckBoxPreference vibratePref, warningPref, timerPref, silentPref;
	TimePreference startTimePref, stopTimePref;
	
	/**
	 * Copied from the stored preferences in onCreate before the screen is built.
	 */
	public boolean active;
	public String startHour, stopHour;
	public String volume;
	public boolean vibrate, warning, timer, silent;
	public String jumpTime;
	public int volumeLevel;
	
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefListener=
            new PreferenceChangeListener(this);
	
	/**
	 * Builds one text/plain ACTION_SEND intent per activity that can handle it. The Twitter app
	 * gets title and share, and every other app gets title1 and message. When no activity matches,
	 * nothing is started.
	 */
	public static void shareApp(Context context, String title,
                String share, String title1, String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        
        PackageManager pm=context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        if (!activityList.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            
            //Create a specific shareIntent for each App
            for (final ResolveInfo app : activityList) {
                String packageName = app.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                if ("com.twitter.android".equals(packageName)) {
                    targetedShareIntent.putExtra(
                    		android.content.Intent.EXTRA_SUBJECT, title);
                    targetedShareIntent.putExtra(
                    		android.content.Intent.EXTRA_TEXT, share);
                }
                else {
                    targetedShareIntent.putExtra(
                    		android.content.Intent.EXTRA_SUBJECT, title1);
                    targetedShareIntent.putExtra(
                    		android.content.Intent.EXTRA_TEXT, message);
                }
                
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
          
            Intent chooserIntent = Intent.createChooser(
            		targetedShareIntents.remove(0), title);	
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
            		targetedShareIntents.toArray(new Parcelable[]{}));
            
            context.startActivity(chooserIntent);
        }
    }

	// .. Publica un tweet con la app de Twitter o, si no esta, con la web
	static void postTweet(OptionsActivity activity) {
		boolean twitterMissing=false;
		String tweet=activity.getString(R.string.estoy_usando_antijammer_tweet);
		Intent tweetIntent=new Intent(Intent.ACTION_SEND);
		// Aims at the Twitter app's post activity by class name. If that activity is missing,
		// startActivity throws ActivityNotFoundException, which sets the flag.
		tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
		tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
		try {
			activity.startActivity(tweetIntent);
		}
		catch (ActivityNotFoundException e) {
			twitterMissing=true;
		}
		// The tweet text is URL-encoded into the web intent address, which is opened in a browser
		// only when the app launch failed.
		String url="https://twitter.com/intent/tweet?original_referer=&related=sampleuser&source=tweetbutton&text="
				+ URLEncoder.encode(tweet);
		if (twitterMissing) {
			Uri uri=Uri.parse(url);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	SharedPreferences prefs=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackingId="UA-00000000-0";
		tracker=GoogleAnalyticsTracker.getInstance();
		// Starts an analytics session, logs the device ANDROID_ID in a page view and events, then
		// dispatches. onDestroy stops the session.
		tracker.start(trackingId, this);
		String androidId = Settings.Secure.getString (getContentResolver (), Settings.Secure.ANDROID_ID);
		tracker.trackEvent(tag, "onCreate", "Valor");
		tracker.trackPageView("/" + tag + "?" + androidId);
		tracker.trackEvent(tag, "O" + androidId, "Started");
		tracker.dispatch();
		
		SharedPreferences preferences=
	            PreferenceManager.getDefaultSharedPreferences(
	                    getBaseContext());

		active = preferences.getBoolean("idActivo", true);				// .. Obtener las preferencias
		volume = preferences.getString("idVolumen", "5");
		// The first character minus 48 ('0') gives the digit, so "5" gives 5.
		volumeLevel = volume.charAt(0) - 48;
		vibrate = preferences.getBoolean("idVibrar0dbm", false);
		warning = preferences.getBoolean("idPreaviso", false);
		jumpTime = preferences.getString("idTiempoSaltoAlarma", "5000");
		silent = preferences.getBoolean("idModoSilencio", false);
		// Start and stop hours default to "23:00" and "07:00" when nothing is stored.
		startHour = preferences.getString("idHoraInicio", "23:00");
		stopHour = preferences.getString("idHoraParada", "07:00");
		timer = preferences.getBoolean("idTemporizadorActivo", false);
		
        // Inflated only after the fields above are read, so the lookups below find preferences
        // that already exist.
        addPreferencesFromResource(R.xml.options);
        
	    this.setTitle(R.string.app_name_free);
		
	    intervalPref = (EditTextPreference) findPreference("idIntervalo");
	    activePref = (CheckBoxPreference) findPreference("idActivo");
	    volumesPref = (ListPreference) findPreference("idVolumenes");
	    vibratePref = (CheckBoxPreference) findPreference("idVibrar0dbm");
	    warningPref = (CheckBoxPreference) findPreference("idPreaviso");
	    timeoutPref = (ListPreference) findPreference("idTiempoSaltoAlarma");
	    silentPref = (CheckBoxPreference) findPreference("idModoSilencio");
	    startTimePref= (TimePreference) findPreference("idHoraInicio");
	    stopTimePref= (TimePreference) findPreference("idHoraParada");
	    timerPref= (CheckBoxPreference) findPreference("idTemporizadorActivo");
	    
	    // Each hour preference gets the other's stored hour and the message about start and stop
	    // times needing to differ.
	    startTimePref.setPreviousValue(this.stopHour);
	    stopTimePref.setPreviousValue(this.startHour);
	    startTimePref.setSameTimeMessage(getResources().getString(R.string.idHoraInicioDifHoraParada));
	    stopTimePref.setSameTimeMessage(getResources().getString(R.string.idHoraInicioDifHoraParada));
	    
	    // Only these four checkboxes are set from the values read above.
	    activePref.setChecked(active);
	    warningPref.setChecked(warning);
	    vibratePref.setChecked(vibrate);
	    silentPref.setChecked(silent);
	    
	    findPreference("tweet"). 
	    	setOnPreferenceClickListener(new TweetClickListener (this));

	    findPreference("share"). 
			setOnPreferenceClickListener(new ShareTweetClickListener(this));
		    
	    findPreference("donate"). 
	    	setOnPreferenceClickListener(new DonateClickListener (this));
	    
	    // A DO_NOTHING launch closes the screen after the whole setup has run.
	    String action = getIntent().getAction();
	    
		if (action!=null) {
			if (action.equals("com.antijammer.DO_NOTHING")) {
		    	finish();
		    }
		}
	}

	@Override
	public void onDestroy() {
		tracker.stopSession();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// prefs is assigned in onResume, so this unregisters from the instance that the matching
		// onResume registered on.
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}
}
