/*
 * A TimerTask that runs once a second while the signal is lost. Each tick adds 1000 to
 * service.counter and sets phoneState to 1 once the counter reaches alarmJumpTime, or 5000 when
 * that is negative. With warnings enabled, it beeps on the ticks before that point. For example,
 * with 15000, phoneState becomes 1 on the 15th tick and beeps sound at counters 10000 through
 * 14000.
 */
package com.fenrerix;

import android.media.ToneGenerator;

import java.util.TimerTask;

final class TickTask extends TimerTask {
	final SignalStrengthListener owner;

	TickTask(SignalStrengthListener signalStrengthListener) {
		owner = signalStrengthListener;
	}

	@Override
	public void run() {
		owner.service.counter += 1000;
		int jump = owner.service.alarmJumpTime >= 0 ? owner.service.alarmJumpTime
				: 5000;
		if (owner.service.counter >= jump) {
			owner.service.phoneState = 1;
		}
		// warning beeps during the last five seconds before the alarm
		if ((owner.service.warningEnabled)
				&& owner.service.counter >= owner.service.alarmJumpTime - 5000
				&& owner.service.counter < owner.service.alarmJumpTime) {
			// When the phone is in silent mode, the beep plays only if the service's silentMode
			// setting is set. Otherwise it always plays.
			if (owner.service.isSilentMode()) {
				if (owner.service.silentMode) {
					owner.service.toneMax.startTone(ToneGenerator.TONE_DTMF_5, 50);
				}
			} else {
				owner.service.toneMax.startTone(ToneGenerator.TONE_DTMF_5, 50);
			}
		}
	};
}
