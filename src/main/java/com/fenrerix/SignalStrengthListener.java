/*
 * Turns the telephony signal callbacks into service state and into the loss-of-signal alarm. Both
 * signal callbacks store their reading and pass it to handleSignalLevel. A reading of 0 or -1
 * starts a one-second TickTask on service.alarmTimer, along with a tone and an optional vibration.
 * Any other reading stops that timer and resets the counter and phoneState.
 */
package com.fenrerix;

import android.media.ToneGenerator;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.util.Timer;

final class SignalStrengthListener extends PhoneStateListener {
	final CoverService service;

	SignalStrengthListener(CoverService service) {
		this.service = service;
	}

	@Override
	public void onCellLocationChanged(CellLocation loc) {

	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		service.serviceState = serviceState.getState();

	}

	@Override
	public void onSignalStrengthChanged(int strength) {
		// convert ASU to dBm
		if (strength > 0 && strength != 99) {
			// For example, 10 ASU gives 10 * 2 - 113 = -93 dBm. Values of 0 and 99 pass through
			// unchanged.
			strength = (strength * 2) - 113;
		}
		service.signalDbm = strength;
		handleSignalLevel(strength);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		service.signalLevel = signalStrength.getGsmSignalStrength();
		// 99 means unknown signal strength
		if (service.signalLevel == 99) {
			service.signalLevel = 0;
		}

		handleSignalLevel(service.signalLevel);

	}

	private void handleSignalLevel(int level) {
		// The null check on alarmTimer means the vibration and the timer start happen only on the
		// first loss reading. The tone plays on every loss reading.
		if (level == 0 || level == -1) {
			if (service.vibrateAt0dbm && service.alarmTimer == null) {
				service.vibrate();
			}
			service.toneMin.startTone(ToneGenerator.TONE_DTMF_6, 500);
			if (service.alarmTimer == null) {
				service.alarmTimer = new Timer();
				service.alarmTimer.scheduleAtFixedRate(
						new TickTask(this), 0, 1000);
			}
		} else {
			// Recovery acts only when a timer is running. Resetting counter makes the next loss
			// count from zero, and phoneState 1, which TickTask sets, is dropped back to 0.
			if (service.alarmTimer != null) {
				service.toneMin.startTone(ToneGenerator.TONE_DTMF_8, 200);
				service.alarmTimer.cancel();
				service.alarmTimer = null;
				service.counter = 0;
				if (service.phoneState == 1){
					service.phoneState = 0;
				}
			}
		}
	}
}
