/*
 * Handles messages sent to the service. Codes 1 and 2 add or remove the sender's replyTo Messenger
 * in service.clients, code 8 stops the alarm, code 3 only logs, and any other code goes to
 * Handler's default handling. Each log line is written only when debug is set.
 */
package com.fenrerix;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ServiceMessageHandler extends Handler {
	final CoverService service;

	ServiceMessageHandler(CoverService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (service.debug)
				Log.i("CoverService", ""
						+ service.resources
								.getString(R.string.idRegistroCliente));
			// A client registers by sending its own Messenger in replyTo, and the same object must
			// be sent with code 2 to remove it.
			service.clients.add(msg.replyTo);

			break;
		case 2:
			if (service.debug)
				Log.i("CoverService", ""
						+ service.resources
								.getString(R.string.idDesregistroCliente));
			service.clients.remove(msg.replyTo);
			break;
		case 8:
			if (service.debug)
				Log.i("CoverService", "MSG_STOP_ALARM");
			service.stopAlarm();
			break;
		case 3:
			if (service.debug)
				Log.i("CoverService", "MSG_SET_INT_VALUE");
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
