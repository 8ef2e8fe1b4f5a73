package com.fenrerix;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: launches the main screen, runs Android's and the radio's part for a few
 * seconds (GSM level from -Dgsm.level, 0-31 or 99), then writes target/screen.png and prints
 * the screen's text and the service's notification.
 * mvn -q test -Dtest=AppStart [-Dgsm.level=20] [-Dseconds=4]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.gsmLevel = Integer.getInteger("gsm.level", 20);
		ActivityController<AntiJammerActivity> screen = host.launch();
		host.run(1000L * Integer.getInteger("seconds", 4));

		View decor = screen.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Pantalla: " + screen.get().infoText.getText());
		if (host.service != null) {
			Notification notification = host.notification();
			System.out.println("Notificación: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		System.out.println("Imagen: target/screen.png");
	}
}
