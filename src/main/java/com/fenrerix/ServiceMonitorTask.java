/*
 * A TimerTask that runs the service's periodic check. While alarmArmed is set it sends status to
 * clients on each run. When the service is also enabled, it counts seconds to send an analytics
 * alive page view every 15 minutes, and it uses alarmTriggered to start the alarm once when
 * isAlarmRequired() turns true. When the alarm clears, it also restores the idle notification.
 * While the alarm is disarmed, a run only checks whether to re-arm.
 */
package com.fenrerix;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.TimerTask;

final class ServiceMonitorTask extends TimerTask {
	final CoverService service;

    ServiceMonitorTask(CoverService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.alarmArmed) {
            CoverService.sendStatusToClients(service);
            if (service.enabled) {

                // report that the service is alive every 15 minutes
                if (service.secondsSinceAlive >= (60 * 15)) {
                    // The first report creates and starts a tracker. Each later report stops the
                    // previous session and starts a fresh one before tracking, so every alive page
                    // view is dispatched in its own session.
                    if (service.secondaryTracker == null) {
                        service.secondaryTracker = GoogleAnalyticsTracker.getInstance();

                        service.secondaryTracker.start(service.trackingId,
                                service);
                    } else {
                        service.secondaryTracker.stopSession();
                        service.secondaryTracker = GoogleAnalyticsTracker.getInstance();
                        service.secondaryTracker.start(service.trackingId,
                                service);
                    }

                    service.secondaryTracker.trackPageView("/CoverServiceAlive?"
                            + service.androidId);
                    service.secondaryTracker.dispatch();
                    // The counter is cleared before the increment below, so the next report needs
                    // a further 900 seconds.
                    service.secondsSinceAlive = 0;
                }
                // The interval is in milliseconds and integer division drops any remainder. With
                // an interval of 5000, each run adds 5, so the counter reaches 900 after 180 runs,
                // about 15 minutes.
                service.secondsSinceAlive += service.interval / 1000;
                if (service.isAlarmRequired()) {
                    // The alarmTriggered flag makes startAlarm and the notification run once per
                    // alarm, and stopAlarm run once when the alarm ends.
                    if (!service.alarmTriggered) {
                        service.alarmTriggered = true;
                        service.startAlarm();
                        service.showAlarmNotification();
                    }
                } else {
                    if (service.alarmTriggered) {
                        service.stopAlarm();
                        service.alarmTriggered = false;
                        CoverService.resetAlarmShown(service);
                        // The idle icon replaces the alarm icon. The text shows the formatted stop
                        // hour only when the timer is enabled, and it is empty otherwise.
                        service.notification.icon = R.drawable.sirengnot;
                        String strHora;
                        if (service.timerEnabled) {
                            strHora = TimePreference
                                    .formatTime(service.prefs
                                            .getString("idHoraParada",
                                                    "7:00"));

                            service.notification
                                    .setLatestEventInfo(
                                            service,
                                            "Anti Jammer",
                                            "Hora parada: "
                                                    + strHora
                                                    + "h",
                                            service.contentIntent);

                        } else {
                            strHora = "";
                            service.notification
                                    .setLatestEventInfo(
                                            service,
                                            "Anti Jammer",
                                            strHora,
                                            service.contentIntent);
                        }

                        NotificationManager nm = (NotificationManager) service
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posting under the same id replaces the notification already shown with
                        // that id instead of adding a second one.
                        nm.notify(1337, service.notification);

                    }

                }
            }

        } else {
            // re-arm the alarm once it is no longer required
            if (!service.isAlarmRequired()) {
                // While alarmArmed is false the task does nothing else; it is set back to true
                // only once isAlarmRequired() returns false.
                service.alarmArmed = true;
            }
        }
    }
}
