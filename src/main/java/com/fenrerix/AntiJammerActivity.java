package com.fenrerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Calendar;

public class AntiJammerActivity extends Activity implements OnSharedPreferenceChangeListener {

	Resources resources;
	public GoogleAnalyticsTracker tracker;
	public String analyticsAccount;
	public ImageView sirenImage;

	boolean debug = false;

	private String tag = "AntiJammerActivity";
	public boolean serviceActive;

	public boolean warningEnabled;

	public int serviceState = -1;

	public int lastSignalLevel = -1;

	public int lastSignalDbm = -1;

	public boolean testMode;

	public boolean vibrateOn0dbm;

	public boolean timerActive = false;

	public String startTime = "";

	public String stopTime = "";

	public long startTimestamp = -1;

	public TextView infoText;

	/**
	 * Truncates rather than rounds: at 240 dpi the scale is 1.5, so 10 dp gives 15 px and 5 dp
	 * gives 7 px.
	 */
	public static int dpToPixels(int dp, int dpi) {
		// convert the dp to pixels based on density scale
		final float scale = (float) dpi / DisplayMetrics.DENSITY_DEFAULT;
		return (int) (dp * scale);
	}

	/**
	 * Fuera del espacio de temporizador, detiene el servicio y replanifica o
	 * cancela las alarmas segun el estado del servicio
	 */
	private void applyTimerWindow() {
		Calendar calendar = Calendar.getInstance();

		if (ServiceStarter.isWithinInterval(preferences, calendar)) {
			Log.i(tag, "Dentro del espacio de temporizador.");
		} else {
			// Outside the window the service is always stopped first. The follow-up then depends
			// on the switch: a running one gets its next start scheduled, an inactive one has
			// every alarm cancelled.
			if (serviceActive) { // antijammmer activado
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.SCHEDULE_START_EXTERNAL");
			} else {
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.CANCEL_ALL");
			}
		}
	}

	public final void refreshInfoView() {
		// fuerza un repintado de la vista infoID
		LinearLayout info = (LinearLayout) findViewById(R.id.infoId);
		info.invalidate();
	}

	public final void showToast(CharSequence texto) {
		Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT).show();
	}

	// cliente de mensajes del servicio
	final Messenger clientMessenger = new Messenger(new ActivityMessageHandler(this));

	// interfaz del servicio
	Messenger serviceMessenger = null;

	// objeto de conexion con el servicio
	private ServiceConnection serviceConnection = new MessengerConnection(this);

	// indicador de conexion con el servicio
	boolean bound;

	// conexion y vinculo con el servicio
	private void bindToService() {
		if (debug) {
			showToast("" + resources.getString(R.string.idVinculando));
		}
		// bound records only whether the bind request was accepted. serviceMessenger is filled in
		// separately through serviceConnection.
		bound = bindService(
				new Intent(this, CoverService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			// Error binding to service
			if (debug) {
				showToast("" + resources.getString(R.string.idVinculoError));
			}
		} else {
			// Binding to service ok, request status update
			if (debug) {
				showToast("" + resources.getString(R.string.idVinculoOK));
			}
			if (bound && (serviceMessenger != null)) {
				try {
					final Message msg = Message.obtain(null, 3, 1, 0);
					msg.replyTo = clientMessenger;
					serviceMessenger.send(msg);
				} catch (final RemoteException e) {
					// Service is probably dead, do nothing here
				}
			}
		}
	}

	// desconexion y desvinculo con el servicio
	private void unbindFromService() {
		if (bound) {
			// Detach our existing connection
			if (serviceMessenger != null) {
				// If we have received the service, and registered with it, then
				// now is the time to unregister for callbacks
				try {
					// The client unregisters with replyTo set before unbinding, so the service can
					// drop this messenger. A RemoteException is ignored because the unbind must go
					// ahead anyway.
					final Message msg = Message.obtain(null, 2);
					msg.replyTo = clientMessenger;
					serviceMessenger.send(msg);
				} catch (final RemoteException e) {
				}
			}
			unbindService(serviceConnection);
			// Clearing the flag turns repeated calls (back key, exit menu, preference change) into
			// no-ops.
			bound = false;

			if (debug) {
				showToast("" + resources.getString(R.string.idDesvinculando));
			}
		}
	}

	public final float getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public final int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public final boolean isSirenOn() {
		// Test mode also treats power off as a siren state; otherwise only out of service does.
		if (testMode) {
			if ((serviceState == ServiceState.STATE_OUT_OF_SERVICE) || (serviceState == ServiceState.STATE_POWER_OFF)) {
				return true;
			}
		} else { // no test
			if (serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
				return true;
			}
		}
		return false;
	}

	public final void requestStopAlarm() {
		// This is silently skipped until the connection has delivered the service messenger.
		if (bound && (serviceMessenger != null)) {
			try {
				final Message msg = Message.obtain(null, 8, 0, 0);
				msg.replyTo = clientMessenger;
				serviceMessenger.send(msg);
			} catch (final RemoteException e) {
				// Service is probably dead, do nothing here
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		analyticsAccount = "UA-XXXXXXXX-X";

		// seguimiento google analytics
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(analyticsAccount, this);
		tracker.trackEvent(tag, "onCreate", "Valor");
		tracker.trackPageView("/" + tag + "?" + androidID);
		tracker.trackEvent(tag, "A" + androidID, "Started");
		tracker.dispatch();

		setContentView(R.layout.main);
		resources = getResources();

		sirenImage = (ImageView) findViewById(R.id.sirenaImg);

		infoText = (TextView) findViewById(R.id.infoText);

		sirenImage.setClickable(true);
		sirenImage.setOnClickListener(new SirenClickListener(this));

		// get preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Initialize preferences values to default
		PreferenceManager.setDefaultValues(this, R.xml.options, true);

		// Listen for preferences changes
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Retrieve preferences values
		testMode = preferences.getBoolean("idModoTest", false);
		serviceActive = preferences.getBoolean("idActivo", false);

		timerActive = preferences.getBoolean("idTemporizadorActivo", false);
		startTime = preferences.getString("idHoraInicio", "23:00");
		stopTime = preferences.getString("idHoraParada", "07:00");
		vibrateOn0dbm = preferences.getBoolean("idVibrar0dbm", false);
		warningEnabled = preferences.getBoolean("idPreaviso", false);

		setTitle(R.string.app_name_free);

		// Starting and stopping go through ServiceStarter alarms rather than direct service calls.
		// With the timer on, a stop is scheduled alongside the start.
		if (serviceActive) { // this is the case from onCreate
			// launch the service if not yet running
			if (!CoverService.isRunning()) {
				if (debug) {
					showToast("" + resources.getString(R.string.idArrancandoServicio));
				}
				serviceIntent = new Intent(this, CoverService.class);
				if (timerActive) {
					// start the service and schedule stop event
					ServiceStarter.scheduleAlarmNow(this, "com.antijammer.START_SERVICE_ONLY_EXTERNAL");
					ServiceStarter.scheduleAlarmNow(this, "com.antijammer.SCHEDULE_STOP_EXTERNAL");
				} else {
					// start the service
					ServiceStarter.scheduleAlarmNow(this, "com.antijammer.START_SERVICE_ONLY_EXTERNAL");
				}
				// bind to service to facilitate message exchange
				bindToService();
			} else {
				// bind to service because it was already running
				bindToService();
			}
			sirenImage.setImageResource(R.drawable.warning);
			sirenImage.setVisibility(View.VISIBLE);

			infoText.setText(resources.getString(R.string.idCheckGSM));
			infoText.setVisibility(View.VISIBLE);

			// comprueba a los 30 segundos si la cobertura es insuficiente
			new Handler().postDelayed(new NoGsmTextUpdater(this), 30000);

		} else {
			// show the siren as inactive and "service not active", and don't
			// touch the intent/service/connection at all
			sirenImage.setImageResource(R.drawable.sirenbn);
			sirenImage.setVisibility(View.VISIBLE);
			infoText.setText(resources.getString(R.string.idServicioNoActivo));
			infoText.setVisibility(View.VISIBLE);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The division is done in double: 800 px high at density 1.5 gives 800 / 2.1 * 1.5 = 571,
		// which is above 320 and so becomes 256. Results from 257 to 320 are left as they are, but
		// setMaxHeight still limits the image to 256.
		int calculatedHeight = (int) ((metrics.heightPixels / 2.1) * metrics.density);
		if (calculatedHeight > 320) {
			calculatedHeight = 256;
		}

		sirenImage.setMinimumHeight(calculatedHeight);
		sirenImage.setMaxHeight(256);

		// anuncios
		AdView ad = (AdView) findViewById(R.id.ad);
		ad.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest();
		adRequest.addKeyword("game");
		adRequest.addKeyword("security");
		adRequest.addKeyword("communitaction");
		adRequest.addKeyword("chat");
		ad.loadAd(adRequest);

		LinearLayout layout = (LinearLayout) findViewById(R.id.infoId);
		// The info panel background is drawn from this activity's state (serviceState,
		// lastSignalLevel, lastSignalDbm). refreshInfoView only invalidates it.
		layout.setBackgroundDrawable(new StatusIndicatorDrawable(this));
	}

	Intent serviceIntent;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		tracker.stopSession();
		// This pairs with the registration in onCreate. Without it the preference store would keep
		// a reference to the destroyed activity.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		// The binding made in onCreate is released here too, as when the system destroys the screen
		unbindFromService();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("", "" + keyCode);
		// Back and Home both release the binding and apply the timer window before finishing, yet
		// the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unbindFromService();
			if (timerActive) {
				applyTimerWindow();
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			unbindFromService();
			if (timerActive) {
				applyTimerWindow();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.opciones:
				startActivity(new Intent(this, OptionsActivity.class));
				break;
			case R.id.salir:
				unbindFromService();
				if (timerActive) {
					applyTimerWindow();
				}
				finish();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;

		}
		return retVal;
	}

	SharedPreferences preferences;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (debug) {
			Log.i(tag, "" + resources.getString(R.string.idPreferenciasCambiadas));
		}

		// Retrieve preferences whenever they change and update the main view
		// and
		// service accordingly

		try {
			// Each key is checked independently, and only the field matching the changed key is
			// refreshed.
			if (key.equals("idModoTest")) {
				testMode = preferences.getBoolean("idModoTest", false);
			}
			if (key.equals("idVibrar0dbm")) {
				vibrateOn0dbm = preferences.getBoolean("idVibrar0dbm", false);
			}
			if (key.equals("idPreaviso")) {
				warningEnabled = preferences.getBoolean("idPreaviso", false);
			}
			if (key.equals("idTemporizadorActivo")) {
				timerActive = preferences.getBoolean("idTemporizadorActivo", false);
				if (timerActive) {
					// Turning the timer on schedules both ends of the window. Turning it off
					// cancels all alarms but does not stop a running service.
					ServiceStarter.scheduleAlarmNow(this, "com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL");
				} else {
					ServiceStarter.scheduleAlarmNow(this, "com.antijammer.CANCEL_ALL");
				}
			}
			if ("idHoraInicio".equals(key)) {
				startTime = preferences.getString("idHoraInicio", "23:00");
				// Any change to either time reschedules both start and stop, whether or not the
				// timer is enabled.
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL");
			}
			if ("idHoraParada".equals(key)) {
				stopTime = preferences.getString("idHoraParada", "07:00");
				ServiceStarter.scheduleAlarmNow(this, "com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL");
			}
			if (key.equals("idActivo")) {
				serviceActive = preferences.getBoolean("idActivo", false);

				if (serviceActive == true) {

					if (timerActive) {
						// start the service and schedule start and stop events
						ServiceStarter.scheduleAlarmNow(this, "com.antijammer.START_SERVICE_ONLY_EXTERNAL");
						ServiceStarter.scheduleAlarmNow(
								this,
								"com.antijammer.SCHEDULE_START_AND_STOP_EXTERNAL");
					} else {
						ServiceStarter.scheduleAlarmNow(this, "com.antijammer.START_SERVICE_ONLY_EXTERNAL");
					}
					bindToService();

					// Zeroing the last dBm and signal level before repainting clears values left
					// from an earlier session.
					lastSignalDbm = 0;
					lastSignalLevel = 0;

					refreshInfoView();

				} else {
					// unbind from service
					unbindFromService();

					if (timerActive) {
						// stop the service and cancel scheduled events
						ServiceStarter.scheduleAlarmNow(this, "com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
						ServiceStarter.scheduleAlarmNow(this, "com.antijammer.CANCEL_ALL");
					} else { // go to service stop
						ServiceStarter.scheduleAlarmNow(this, "com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
					}
					// The inactive siren and text are set here directly, matching what onCreate
					// shows when the service is off.
					sirenImage.setImageResource(R.drawable.sirenbn);
					sirenImage.setVisibility(View.VISIBLE);
					infoText.setText(resources.getString(R.string.idServicioNoActivo));
					infoText.setVisibility(View.VISIBLE);

				}

			}
		} catch (ClassCastException e) {
			// A value stored with a different type than the getter expects throws
			// ClassCastException. It is only logged, so the fields already read for this key keep
			// their previous values.
			e.printStackTrace();
		}
	}

}
