package com.fenrerix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Connects the activity to the service through a pair of Messengers.
 */
final class MessengerConnection implements ServiceConnection {
	final AntiJammerActivity activity;

	MessengerConnection(AntiJammerActivity act) {
		activity = act;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder value) {
		activity.serviceMessenger = new Messenger(value);
		// Obtain a message to the Service
		try {
			Message msg = Message.obtain(null, 1);
			// We give the activity's messenger to the service
			// In order the service can talk to the activity whenever it wants
			// messages from him. We provide the return messages for that.
			msg.replyTo = activity.clientMessenger;
			// If send throws, serviceMessenger is still left set.
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do any thing with it
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Cleared here, so senders must check for null.
		activity.serviceMessenger = null;
	}
}
