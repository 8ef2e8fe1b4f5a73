package com.fenrerix;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in (Robolectric shadow, registered in robolectric.properties): Toast.makeText also
 * builds the view a device gives an app targeting SDK 28, a LinearLayout whose first child is
 * the message TextView. Robolectric's own makeText builds none.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}
}
