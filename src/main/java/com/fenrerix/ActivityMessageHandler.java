/*
 * Reacts to messages posted to the activity's handler by updating the activity's fields and views.
 * Cases 3 and 4 only show a debug toast of their payload. Case 5 stores the service state and
 * chooses the siren image and info text from isSirenOn() and testMode. Cases 6 and 10 store a
 * signal value and redraw through refreshInfoView(). Codes 7 and 9 are consumed with no effect,
 * and any other code goes to Handler's default handling.
 */
package com.fenrerix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ActivityMessageHandler extends Handler {
	final AntiJammerActivity activity;

	ActivityMessageHandler(AntiJammerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int valor = 0;

		switch (msg.what) {
		case 3:
			valor = msg.arg1;
			if (activity.debug) {
				activity.showToast(activity.resources
						.getString(R.string.idValor) + ": " + valor);
			}
			break;
		case 4:
			// The string travels in the message's Bundle under the key "str1", not in the int
			// arguments.
			String str1 = msg.getData().getString("str1");
			if (activity.debug) {
				activity.showToast("Str: " + str1);
			}
			break;
		case 5:
			// serviceState is stored before isSirenOn() is checked, so the siren image and text
			// reflect the new state.
			activity.serviceState = msg.arg1;
			if (activity.isSirenOn()) {
				activity.sirenImage.setImageResource(R.drawable.siren);
				activity.sirenImage.setVisibility(View.VISIBLE);
				// Test mode appends one more line to the jammed text, so the info view shows two
				// or three lines.
				if (activity.testMode) {
					activity.infoText
							.setText(activity.resources
									.getString(R.string.idAlarmJammed)
									+ "\n"
									+ activity.resources
											.getString(R.string.idPulsaParaParar)
									+ "\n"
									+ activity.resources
											.getString(R.string.idTestModeOn));
				} else {
					activity.infoText
							.setText(activity.resources
									.getString(R.string.idAlarmJammed)
									+ "\n"
									+ activity.resources
											.getString(R.string.idPulsaParaParar));
				}
				activity.infoText.setVisibility(View.VISIBLE);

			} else {
				// The sireng image and the all-is-ok text are used for any state in which
				// isSirenOn() is false.
				activity.sirenImage.setImageResource(R.drawable.sireng);
				activity.sirenImage.setVisibility(View.VISIBLE);

				if (activity.testMode) {
					activity.infoText
							.setText(activity.resources
									.getString(R.string.idAllIsOk)
									+ "\n"
									+ activity.resources
											.getString(R.string.idTestModeOn));
				} else {
					activity.infoText.setText(activity.resources
							.getString(R.string.idAllIsOk));
				}
				activity.infoText.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			// Message 6 carries the signal level and 10 the dBm value; both redraw the info view.
			activity.lastSignalLevel = msg.arg1;
			activity.refreshInfoView();
			break;

		case 10:
			activity.lastSignalDbm = msg.arg1;
			activity.refreshInfoView();
			break;
		// These codes are listed so they are swallowed here instead of reaching
		// super.handleMessage.
		case 7:
		case 9:
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
