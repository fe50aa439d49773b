/*
 * Pulls the Notification and its id out of the firing intent and passes both to
 * NotificationManager.notify, which shows it; nothing is kept between broadcasts.
 */
package br.com.garreza.a4one.beauty.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm NotificationScheduler sets and posts its "notification" extra under the
 * "notification-id" extra.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // An intent without the id extra posts under 0, and notify with an id already on screen
        // replaces that notification rather than adding another.
        int id = intent.getIntExtra("notification-id", 0);
        notificationManager.notify(id, notification);
    }
}
