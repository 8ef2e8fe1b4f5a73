/*
 * Keeps the device awake with a partial wake lock, watches telephony service state, signal
 * strength and several system broadcasts, and runs a ServiceMonitorTask on a fixed-rate timer from
 * the first enabled start command. Settings come from the default shared preferences in onCreate
 * and are refreshed by onSharedPreferenceChanged, which also rewrites the foreground notification
 * posted under id 1337. Bound clients reach it through a Messenger, and sendStatusToClients pushes
 * the current state values back to each one. startAlarm and stopAlarm play or pause one looping
 * SoundPool stream and raise or restore the music volume, and onDestroy releases what onCreate
 * acquired.
 */
package com.fenrerix;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * Servicio de monitorización de Anti Jammer.
 */
public class CoverService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Starts as out of service, so isAlarmRequired returns true until this field is changed by
	 * other code.
	 */
	int serviceState=ServiceState.STATE_OUT_OF_SERVICE;
	/**
	 * The value 1 makes isAlarmRequired return true whatever the service state or test mode.
	 */
	int phoneState=0;
	/**
	 * Volume arguments are on the ToneGenerator 0 to 100 scale (MIN_VOLUME is 0, MAX_VOLUME is
	 * 100); all four generators are released in onDestroy.
	 */
	ToneGenerator toneMin=new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MIN_VOLUME);			// .. TONOS
	ToneGenerator toneMid=new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
	ToneGenerator toneMax=new ToneGenerator(AudioManager.STREAM_DTMF, 50);
	ToneGenerator toneBeep=new ToneGenerator(AudioManager.STREAM_DTMF, 1);
	Intent lastIntent;
	private Timer timer;
	private ServiceMonitorTask monitorTask=null;
	public String trackingId;
	public GoogleAnalyticsTracker tracker;
	public GoogleAnalyticsTracker secondaryTracker=null;
	/**
	 * -1 means nothing has been saved yet; stopAlarm restores the music stream volume only when
	 * this is 0 or more.
	 */
	public int savedVolume=-1;											// .. Volumen previo a la alarma
	Resources resources;

	/**
	 * alarmTime is narrowed to int when it is sent to clients as message 9.
	 */
	public long secondsSinceAlive=0, alarmTime=0;
	/**
	 * Static, so it is shared by every instance: onCreate sets it and onDestroy clears it, and
	 * isRunning reads it.
	 */
	public static boolean running=false;


	public boolean debug=false;
	/**
	 * Period in milliseconds of the ServiceMonitorTask scheduled in onStartCommand.
	 */
	public int interval=1000;
	/**
	 * -1 in soundId means no sound is loaded. -1 in streamId means no stream has been started yet,
	 * so the next startAlarm creates one.
	 */
	public int soundId=-1, streamId=-1;
	/**
	 * Lets showAlarmNotification post only once until resetAlarmShown clears it.
	 */
	boolean alarmShown=false;
	boolean alarmTriggered=false;

	/**
	 * volume holds one digit 0 to 9. soundIndex first holds the digit from preferences, and
	 * loadSound then swaps it for a raw resource id.
	 */
	int volume, soundIndex, alarmJumpTime;
	boolean enabled, testMode, warningEnabled, vibrateAt0dbm;
	public boolean alarmArmed;
	boolean silentMode=false;
	public boolean timerEnabled=false;

	PendingIntent contentIntent;
	Notification notification=null;
	String androidId="NONE";
	public PendingIntent doNothingIntent;
	public int signalDbm=0;
	public int signalLevel=0;
	public Vibrator vibrator;

	@SuppressWarnings("deprecation")
	final void showNotification(String aMsg) {
		// The resource string is the title, and aMsg is both the ticker text and the body.
		String m="" + resources.getString(R.string.idExcepcion);
		Intent intent = new Intent(this, AntiJammerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationManager mManager=(NotificationManager) 
			getSystemService(Context.NOTIFICATION_SERVICE);

		// Posted under id 1010, apart from the foreground notification's 1337, so each call
		// replaces the previous message. FLAG_AUTO_CANCEL removes it once it is tapped.
		Notification n=new Notification(R.drawable.sirennot, aMsg, System.currentTimeMillis());

	    n.setLatestEventInfo(this, m, aMsg,
	        PendingIntent.getActivity(getBaseContext(), 0, intent, 0));
	    n.flags=Notification.FLAG_AUTO_CANCEL;
		mManager.notify(1010, n);
	}

	// .. Envia el estado actual a los clientes registrados
	static void sendStatusToClients(CoverService service) {
		if (service.debug)
			Log.i("CoverService", "#" + service.resources.getString(R.string.idClientes) + ": " + service.clients.size());

		// Walking backwards lets remove(index) drop a dead client without shifting the entries
		// still to be visited.
		for (int index=service.clients.size()-1; index>=0; index--) {
			try {
				// Each client gets four messages, with what-codes 5 for serviceState, 6 for
				// signalLevel, 10 for signalDbm and 9 for alarmTime, each value carried in arg1.
				Message stateMessage=Message.obtain(null, 5, service.serviceState, 0);
				service.clients.get(index).send(stateMessage);
				Message levelMessage=Message.obtain(null, 6, service.signalLevel, 0);
				service.clients.get(index).send(levelMessage);
				Message dbmMessage=Message.obtain(null, 10, service.signalDbm, 0);
				service.clients.get(index).send(dbmMessage);
				// The cast keeps only the low 32 bits of alarmTime.
				Message timeMessage=Message.obtain(null, 9, (int) service.alarmTime, 0);
				service.clients.get(index).send(timeMessage);
			}
			catch (RemoteException e) {
				// .. El cliente ya no existe
				service.clients.remove(index);
				// The failure text is also shown to the user through showNotification.
				service.showNotification(e.toString());
			}
		}
	}

	static void resetAlarmShown(CoverService service) {
		service.alarmShown=false;
	}

	public static boolean isRunning() {
		return running;
	}

	SoundPool soundPool=null;

	private void loadSound() {
		// .. Cargar el sonido

		if (soundPool!=null)
			soundPool.release();

		// Any previous pool is released first, because this runs again whenever the sound
		// preference changes; the pool plays one stream at a time on the music stream.
		soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		// .. Convertir el indice en recurso
		if (soundIndex==0)
			soundIndex=R.raw.alarma;
		else if (soundIndex==1)
			soundIndex=R.raw.beep;

		// Example: preference "1" gives soundIndex 1, which becomes R.raw.beep. startAlarm plays
		// the returned id.
		soundId=soundPool.load(this, soundIndex, 1);
	}
		
	private BroadcastReceiver screenReceiver=new ScreenReceiver(this);

	float gain=0.5f;
	float maxLevel=1;
	SharedPreferences prefs=null;

	AlarmManager alarmManager;
		
	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the Messenger's binder, and their messages go to
		// ServiceMessageHandler.
		return messenger.getBinder();
	}
	
	PowerManager.WakeLock wakeLock=null;
	PowerManager pManager;

	final Messenger messenger=new Messenger(new ServiceMessageHandler(this));	

	/**
	 * Filled through the message handler. sendStatusToClients removes any entry whose send throws
	 * RemoteException.
	 */
	ArrayList<Messenger> clients=new ArrayList<Messenger>();

	@Override
	public void onCreate() {
		super.onCreate();

		pManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the screen is off and is held until
		// onDestroy releases it.
		wakeLock=pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CoverService");
		wakeLock.acquire();

		// .. Arrancar el servicio de tracking
		trackingId = "UA-00000000-0";
		tracker = GoogleAnalyticsTracker.getInstance();
		// Starts an analytics session, logs the device ANDROID_ID in a page view and events, then
		// dispatches. onDestroy stops the session.
		tracker.start(trackingId, this);
		androidId = Settings.Secure.getString (getContentResolver (), Settings.Secure.ANDROID_ID);
		tracker.trackEvent("CoverService", "onCreate", "Valor");
		tracker.trackPageView("/CoverService?" + androidId);
		tracker.trackEvent("CoverService", "S" + androidId, "Started");
		tracker.dispatch();
		
		resources = this.getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// .. Establecer las opciones predefinidas y cargar valores
		PreferenceManager.setDefaultValues(this, R.xml.options, true);
		prefs.registerOnSharedPreferenceChangeListener(this);			// .. Cambios runtime

		// maxLevel is the number of entries in the volumenes array, so gain is volume divided by
		// that count. Example: with 10 entries and volume 5, gain is 0.5.
		maxLevel = resources.getStringArray(R.array.volumenes).length;

		enabled = prefs.getBoolean("idActivo", true);
		silentMode = prefs.getBoolean("idModoSilencio", false);			// .. Alarma en silencio/volumen:
		timerEnabled = prefs.getBoolean("idTemporizadorActivo", false);
		// Subtracting 48 ('0') from the first character yields its digit, so "5" gives 5. Only the
		// first character is read, which limits the value to 0 to 9.
		volume = prefs.getString("idVolumen", ("" + 5)).charAt(0)-48;
		gain = (1 / maxLevel) * volume;
		String soundName = prefs.getString("idSonido", "0");
		// The stored name "digiGreen" is read as index 0, the alarma sound.
		if (soundName.compareTo("digiGreen")==0)
			soundName = "0";
		soundIndex = soundName.charAt(0) - 48;

		testMode = prefs.getBoolean("idModoTest", false);
		vibrateAt0dbm = prefs.getBoolean("idVibrar0dbm", false);
		warningEnabled = prefs.getBoolean("idPreaviso", false);
		alarmJumpTime = Integer.parseInt(prefs.getString("idTiempoSaltoAlarma", "5000"));

		// Resets the alarm state before the sound is loaded and the listeners are registered. The
		// timer is only scheduled later, in onStartCommand.
		timer = new Timer();
		alarmTriggered=false;
		soundId=-1;
		streamId=-1;
		alarmShown=false;
		soundPool = null;

		TelephonyManager tM=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A device without a radio is only logged, and the listeners are registered anyway.
		if (tM.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
			if (debug)
				Log.i("CoverService", "NO RADIO");
		}
		tM.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);

		running=true;
		alarmArmed=false;												// .. Inicializa condiciones iniciales
		
		if (debug)														// .. Informacion de depuracion
			Log.i("CoverService", "" + resources.getString(R.string.idCreandoServicio));

		loadSound();
		alarmTriggered = false;

		// One receiver hears screen on and off, wifi, battery, phone state and shutdown
		// broadcasts. It is unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter();					// .. Registra el receptor de eventos
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(screenReceiver, intentFilter);
		// Both PhoneStateListeners are removed in onDestroy with LISTEN_NONE.
		tM.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH |
				PhoneStateListener.LISTEN_SERVICE_STATE);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    // The DoNothing activity finishes at once when it receives the DO_NOTHING action.
	    // onDestroy cancels this PendingIntent through the AlarmManager.
	    Intent intentDoNothing = new Intent(this, DoNothing.class); 
	    intentDoNothing.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intentDoNothing.setAction("com.antijammer.DO_NOTHING");
		doNothingIntent=PendingIntent.getActivity(this, 0, intentDoNothing, 0);

		// .. Vibrador
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);		// .. Vibracion
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Setting the field to null after unregistering keeps a second pass from unregistering it
		// again.
		if (screenReceiver!=null) {
			this.unregisterReceiver(screenReceiver);					// .. Quitar el receptor
			screenReceiver=null;
		}

		alarmManager.cancel(doNothingIntent);							// .. No Sonar
		if (timer!=null) {
			timer.cancel();
		}
		// The loaded sound is unloaded before the pool that owns it is released.
		if (soundId!=-1) {
			soundPool.unload(soundId);
		}
		if (soundPool!=null) {
			soundPool.release();
			soundPool = null;
		}

		running=false;

		tracker.stopSession();
		if (secondaryTracker!=null)
			secondaryTracker.stopSession();								// .. Instancia secundaria tracker
		if (alarmTimer!=null)
			alarmTimer.cancel();
		alarmTimer = null;
		// Releases the wake lock acquired in onCreate.
		if (wakeLock!=null)
			wakeLock.release();
		toneMin.release();												// .. Liberar los tonos
		toneMid.release();
		toneMax.release();
		toneBeep.release();

		TelephonyManager tM= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener!=null)
			tM.listen(phoneListener, PhoneStateListener.LISTEN_NONE);	// .. Quitar
		if (signalListener!=null)
			tM.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		
		if (prefs!=null)
			prefs.unregisterOnSharedPreferenceChangeListener(this);		// .. Cambios preferencias
	}

	@Override
	public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
		// .. Leer las preferencias

	    if (debug){
			Log.i("CoverService", "" + resources.getString(R.string.idPreferenciasCambiadas));
	    }
		// Each key is tested on its own. A ClassCastException from reading a value of the wrong
		// type is printed and the change is ignored.
		try	{
			// .. Activado desactivado
			if (key.equals("idActivo")) {
				enabled=prefs.getBoolean("idActivo", true);
			}
			// .. Se ha cambiado el volumen
			if (key.equals("idVolumen")) {
				volume=prefs.getString("idVolumen", "5").charAt(0)-48;
				gain = (1 / maxLevel) * volume;
				// The new gain is applied at once to the stream already created by startAlarm.
				if (soundId!=-1)
					soundPool.setVolume(streamId, gain, gain);
			}
			// .. Se ha cambiado el sonido
			if (key.equals("idSonido")) {
				String soundName=prefs.getString("idSonido", "0");
				if (soundName.compareTo("digiGreen")==0)
					soundName="0";
				soundIndex=soundName.charAt(0)-48;
				// Forgetting the old stream makes the next startAlarm start a new one with the
				// newly loaded sound.
				streamId=-1;											// .. Se ha parado
				loadSound();
			}
			// .. Se ha cambiado el mode test
			if (key.equals("idModoTest")) {
				testMode=prefs.getBoolean("idModoTest", false);
			}
			// .. Se ha cambiado vibrar 0 dbm
			if (key.equals("idVibrar0dbm")) {
				vibrateAt0dbm=prefs.getBoolean("idVibrar0dbm", false);
			}
			// .. Se ha cambiado el sonido de preaviso
			if (key.equals("idPreaviso")) {
				warningEnabled=prefs.getBoolean("idPreaviso", false);
			}
			// .. Se ha cambiado el tiempo de salto de alarma
			if (key.equals("idTiempoSaltoAlarma")) {
				alarmJumpTime=Integer.parseInt(prefs.getString("idTiempoSaltoAlarma", "5000"));
			}
			// .. Se ha cambiado el modo silencio
			if (key.equals("idModoSilencio")) {
				silentMode=prefs.getBoolean("idModoSilencio", false);
			}
			if (key.equals("idTemporizadorActivo")) {
				timerEnabled=sharedPreferences.
						getBoolean("idTemporizadorActivo", false);

				// With the timer on, the text shows the formatted stop hour; otherwise it is
				// empty. It is re-posted under 1337, the id passed to startForeground, so it
				// replaces the foreground notification.
				if (timerEnabled) {
					String stopHour=TimePreference.
						formatTime(this.prefs.getString("idHoraParada", "7:00"));
					notification.setLatestEventInfo(this, "Anti Jammer", "Hora parada: " + 
							stopHour + "h", this.contentIntent);
				}
				else {
					notification.setLatestEventInfo(this, "Anti Jammer", "",
							this.contentIntent);
				}

				NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(1337, notification);
			}
			if (key.equals("idHoraParada")) {
				// A change of stop hour rewrites the text in the same way as a change of the timer
				// flag.
				if (timerEnabled) {
					String stopHour=TimePreference.
						formatTime(this.prefs.getString("idHoraParada", "7:00"));
					notification.setLatestEventInfo(this, "Anti Jammer", "Hora parada: " + 
							stopHour + "h", this.contentIntent);
				}
				else {
					notification.setLatestEventInfo(this, "Anti Jammer", "",
							this.contentIntent);
				}
				
				NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(1337, notification);
			}
		}
		catch (ClassCastException e){
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		int result;

		// When disabled, the service stops itself and returns START_NOT_STICKY so it is not
		// restarted. Otherwise START_REDELIVER_INTENT has the last intent delivered again after a
		// restart.
		if (enabled) {
			lastIntent=intent;
			if (debug)
				Log.i("CoverService", "" + resources.getString(R.string.idArrancandoServicio));

			// .. Lanza el temporizador
			try {
				// Only the first start command adds the ServiceMonitorTask; later ones keep it. A
				// timer that was already cancelled throws IllegalStateException, which is shown as
				// a notification.
				if (monitorTask==null)
					timer.scheduleAtFixedRate(monitorTask=new ServiceMonitorTask(this), 0, interval);
			}
			catch (IllegalStateException e) {
				showNotification(e.toString());
			}

			if (enabled) {
				// The notification is built once and reused by later start commands, preference
				// changes and showAlarmNotification.
				if (notification==null) {
					notification=new Notification(R.drawable.sirengnot, "Anti Jammer",
							System.currentTimeMillis());
					Intent activityIntent=new Intent(this, AntiJammerActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The default sound is added only when ServiceStarter.isWithinInterval accepts
					// the current time.
					if (ServiceStarter.isWithinInterval(prefs, Calendar.getInstance()))
						notification.defaults |= Notification.DEFAULT_SOUND;
					contentIntent=PendingIntent.getActivity(this, 0, activityIntent, 0);

					if (timerEnabled) {
						String stopHour=TimePreference.
							formatTime(this.prefs.getString("idHoraParada", "7:00"));
						notification.setLatestEventInfo(this, "Anti Jammer", "Hora parada: " + 
								stopHour + "h", this.contentIntent);
					}
					else {
						notification.setLatestEventInfo(this, "Anti Jammer", "",
								this.contentIntent);
					}
					// FLAG_NO_CLEAR stops the user from clearing it from the list.
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notification.icon = R.drawable.sirengnot;
				}
				startForeground(1337, notification);
				// Defaults are cleared after the first post, so later notify calls with this
				// object do not play the sound again.
				notification.defaults=0;
			}
			result=START_REDELIVER_INTENT;
		}
		else {
			stopSelf();
			result=START_NOT_STICKY;
		}
		return result;
	}

	private final PhoneStateListener phoneListener=new ServiceStateListener(this);
		
	int counter=0;

	public void startAlarm() {
		// Plays when the ringer is normal. In silent or vibrate ringer mode it plays only if the
		// idModoSilencio preference is set.
		if ((isSilentMode() == false) || (silentMode)) {	// .. Por defecto, no activarla en silencio..
			
			// .. Calcular la ganancia
			gain=(1/maxLevel)*volume;
			// The first call starts a looping stream (loop -1, priority 1, rate 1) and pauses it
			// at once. The resume below starts sound both now and on later calls that reuse
			// streamId.
			if (streamId==-1) {
				streamId=soundPool.play(soundId, gain, gain, 1, -1, 1f);
				soundPool.pause(streamId);
			}

			AudioManager mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The current music volume is saved for stopAlarm before being raised to 80% of the
			// maximum. Example: a maximum of 15 gives (int)12.0, which is 12.
			savedVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					(int)(0.8f*mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
					0);
	
			soundPool.setVolume(streamId, gain, gain);
			soundPool.resume(streamId);
		}
	}

	public void stopAlarm() {
        // Pausing rather than stopping keeps streamId valid, so startAlarm can resume it.
        soundPool.pause(streamId);
    	if (savedVolume>=0) {
    		AudioManager mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		mAudioManager.setStreamVolume(
    				AudioManager.STREAM_MUSIC, savedVolume, 0);
    	}
	}
	
	@SuppressWarnings("deprecation")
	public void showAlarmNotification() {
		
		// .. Show alarm notification in top bar
		if (alarmShown==false) {
			alarmShown=true;

			// .. Lanzar notificacion
			String title=""+ resources.getString(R.string.idAlarma);
			String text=resources.getString(R.string.idAtencion)+". " +
					resources.getString(R.string.idAlarmJammed);

				notification.setLatestEventInfo(this, title, text,
						notification.contentIntent);
				notification.icon = R.drawable.sirennot;
	
			NotificationManager nManager=(NotificationManager) 
					getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(1337, notification);
		}
	}
	
	public void stopAlarmService() {
		// The sound is paused only while the alarm is armed.
		if (alarmArmed)
			stopAlarm();
	    ServiceStarter.scheduleAlarmNow(this,
	    		"com.antijammer.STOP_SERVICE_ONLY_EXTERNAL");
	    // The timer is set to null after it is cancelled, so onDestroy skips it.
	    if (timer!=null) {
			timer.cancel();
            timer = null;
		}	
	}

	public void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
	}
	
	Timer alarmTimer=null;

	/**
	 * phoneState 1 always requires the alarm. Otherwise only out of service does, and in test mode
	 * power off does as well.
	 */
	public boolean isAlarmRequired() {
		if (testMode) {
			if ((phoneState==1) || (serviceState==ServiceState.STATE_OUT_OF_SERVICE) || (serviceState==ServiceState.STATE_POWER_OFF))
				return true;
			else
				return false;
		}
		else if (phoneState==1)
			return true;
		else
			return (serviceState==ServiceState.STATE_OUT_OF_SERVICE);
	}

	public boolean isSilentMode() {
		AudioManager mAudioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
		int audioMode;
		boolean silentMode=false;

		audioMode=mAudioManager.getRingerMode();
		// Silent and vibrate both count as silent. Normal ringer mode, or any other value, leaves
		// the result false.
		switch (audioMode) {
		case AudioManager.RINGER_MODE_SILENT:
			silentMode=true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			silentMode=true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			silentMode=false;
			break;
		}

		return silentMode;
	}
	
	private final PhoneStateListener signalListener = new SignalStrengthListener(this);
	
}
