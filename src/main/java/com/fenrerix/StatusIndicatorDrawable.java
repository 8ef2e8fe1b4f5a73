/*
 * Draws the activity's status strip. It shows a clock image with the start and stop times, or OFF.
 * It then shows optional vibrate, bell and test icons, and a 32-row coloured signal bar at the
 * right edge with percentage and dBm text and a white marker for the current level. Sizes and
 * offsets go through AntiJammerActivity.dpToPixels with the density that the activity reports.
 * Every bitmap is decoded from raw resources and rescaled on each draw call, and all drawing
 * shares one Paint whose colour and text size are reset before each use.
 */
package com.fenrerix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

final class StatusIndicatorDrawable extends Drawable {
    final AntiJammerActivity activity;
    /**
     * One Paint serves every step, so each step must set its colour and text size before drawing
     * or it inherits the previous step's settings.
     */
    private Paint paint = new Paint();

    StatusIndicatorDrawable(AntiJammerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getOpacity() {
        // The framework assumes nothing about transparency.
        return PixelFormat.UNKNOWN;
    }

    // Decodes a raw drawable and closes its stream
    private Bitmap decodeRaw(int id) {
        // The finally block closes the stream whether the decode returns or throws. A failure
        // while closing is ignored, so it never replaces the decoded bitmap.
        InputStream stream = activity.getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int densityDpi = activity.getDensityDpi();
        // The canvas density is set to the activity's value before any bitmap is drawn onto it.
        canvas.setDensity(densityDpi);
        Bitmap clock = decodeRaw(R.drawable.timer);
        // The bitmap's own width and height go through dpToPixels, so the image is resized for the
        // screen density. It is drawn at raw pixel offset (0, 2), not a converted one.
        Bitmap tmpclock = Bitmap
                .createScaledBitmap(
                        clock,
                        AntiJammerActivity.dpToPixels(clock.getWidth(),densityDpi),
                        AntiJammerActivity.dpToPixels(clock.getHeight(),densityDpi),
                        true);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.GRAY);
        paint.setDither(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(tmpclock,
                0,
                2, paint);

        // With the timer active, two 12 dp lines are drawn at heights 17 and 30 dp. Otherwise a
        // single larger OFF is drawn at 25 dp, between those two lines.
        if (activity.timerActive) {
            paint.setTextSize(AntiJammerActivity.dpToPixels(12,densityDpi));
            canvas.drawText(TimePreference.formatTime(activity.startTime)
                    + "h", AntiJammerActivity.dpToPixels(38,densityDpi), AntiJammerActivity.dpToPixels(17,densityDpi), paint);
            canvas.drawText(
                    TimePreference.formatTime(activity.stopTime) + "h",
                    AntiJammerActivity.dpToPixels(38,densityDpi),
                    AntiJammerActivity.dpToPixels(30,densityDpi), paint);
        } else {
            paint.setTextSize(AntiJammerActivity.dpToPixels(16,densityDpi));
            canvas.drawText("OFF", AntiJammerActivity.dpToPixels(38,densityDpi), AntiJammerActivity.dpToPixels(25,densityDpi), paint);
        }

        // The optional icons start at 85 dp. Each one moves x along by its scaled width plus a
        // 10 px gap, so the order vibrate, bell, test sets their positions.
        int x = AntiJammerActivity.dpToPixels(85,densityDpi);
        if (activity.vibrateOn0dbm) {
            Bitmap vibrate = decodeRaw(R.drawable.vibrate);
            vibrate = Bitmap
                    .createScaledBitmap(
                            vibrate,
                            AntiJammerActivity.dpToPixels(vibrate.getWidth(),densityDpi),
                            AntiJammerActivity.dpToPixels(vibrate.getHeight(),densityDpi),
                            true);
            canvas.drawBitmap(vibrate, x, AntiJammerActivity.dpToPixels(2,densityDpi),
                    paint);
            x += vibrate.getWidth() + 10;
        }

        if (activity.warningEnabled) {
            Bitmap bell = decodeRaw(R.drawable.bell);
            bell = Bitmap.createScaledBitmap(bell, AntiJammerActivity.dpToPixels(
                    bell.getWidth(),densityDpi), AntiJammerActivity.dpToPixels(bell.getHeight(),densityDpi), true);
            canvas.drawBitmap(bell, x, AntiJammerActivity.dpToPixels(2,densityDpi), paint);
            x += bell.getWidth() + 10;
        }
        if (activity.testMode) {
            Bitmap test = decodeRaw(R.drawable.test);
            test = Bitmap.createScaledBitmap(
                    test,
                    AntiJammerActivity.dpToPixels(test.getWidth(),densityDpi),
                    AntiJammerActivity.dpToPixels(test.getHeight(),densityDpi),
                    true);
            canvas.drawBitmap(test, x, AntiJammerActivity.dpToPixels(2,densityDpi), paint);
            // The test icon is last, so no gap is added after it.
            x += test.getWidth();
        }
        // signal bar
        int x1 = canvas.getWidth();
        int y1 = 3;
        // Row i sits at y1 = 3 + (31 - i) dp, so i = 31 is at the top at 3 dp and i = 0 is at the
        // bottom at 34 dp. Rows 11 to 31 are green, 4 to 10 yellow and 0 to 3 red, and every row
        // is grey while the service is inactive.
        for (int i = 31; i >= 0; i--) {
            if (activity.serviceActive) {
                if (i > 10) {
                    paint.setColor(Color.GREEN);
                } else if (i > 3) {
                    paint.setColor(Color.YELLOW);
                } else {
                    paint.setColor(Color.RED);
                }
            } else
                paint.setColor(Color.GRAY);
            canvas.drawLine(x1 - AntiJammerActivity.dpToPixels(20,densityDpi), AntiJammerActivity.dpToPixels(y1,densityDpi),
                    x1 - AntiJammerActivity.dpToPixels(5,densityDpi), AntiJammerActivity.dpToPixels(y1,densityDpi), paint);
            y1++;
        }
        // The colour goes back to grey here because the loop leaves it at the last row's colour.
        paint.setColor(Color.GRAY);
        paint.setTextSize(AntiJammerActivity.dpToPixels(12,densityDpi));
        if (activity.serviceActive) {
            // lastSignalLevel is read on a 0–31 scale. For example, 15 gives
            // ceil(15 / 31 * 100) = ceil(48.39) = 49 %. The float cast avoids integer division,
            // which would give 0 for any value below 31.
            canvas.drawText((int) (Math.ceil(((float) activity.lastSignalLevel / 31)
                    * 100f)) + " %", x1 - AntiJammerActivity.dpToPixels(75,densityDpi),
                    AntiJammerActivity.dpToPixels(17,densityDpi), paint);
            canvas.drawText(
                    activity.lastSignalDbm + " dBm",
                    x1 - AntiJammerActivity.dpToPixels(79,densityDpi),
                    AntiJammerActivity.dpToPixels(30,densityDpi), paint);
            paint.setColor(Color.WHITE);
            // The marker sits at 31 - lastSignalLevel + 3 dp, on the row drawn for
            // i == lastSignalLevel: 31 maps to 3 dp and 0 maps to 34 dp.
            canvas.drawLine(x1 - AntiJammerActivity.dpToPixels(24,densityDpi),
                    AntiJammerActivity.dpToPixels(31 - activity.lastSignalLevel + 3,densityDpi), x1 - 1,
                    AntiJammerActivity.dpToPixels(31 - activity.lastSignalLevel + 3,densityDpi), paint);
        } else {
            // While inactive, fixed zero values are shown and the marker is placed at 34 dp, the
            // same place that a level of 0 would give.
            canvas.drawText("0 %", x1 - AntiJammerActivity.dpToPixels(75,densityDpi), AntiJammerActivity.dpToPixels(17,densityDpi),
                    paint);
            canvas.drawText(" 0 dBm", x1 - AntiJammerActivity.dpToPixels(78,densityDpi), AntiJammerActivity.dpToPixels(30,densityDpi),
                    paint);
            // white marker line at the bottom of the signal bar
            paint.setColor(Color.WHITE);
            canvas.drawLine(x1 - AntiJammerActivity.dpToPixels(24,densityDpi), AntiJammerActivity.dpToPixels(34,densityDpi), x1 - 1,
                    AntiJammerActivity.dpToPixels(34,densityDpi), paint);
        }
    }

    /**
     * This does nothing, because draw configures the Paint itself on every call, so alpha and
     * colour filters set from outside have no effect.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

}
