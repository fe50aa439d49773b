/*
 * Posts a Notification after a delay: the notification and an id go as extras in a broadcast
 * Intent for NotificationPublisher, wrapped in a PendingIntent and handed to AlarmManager.
 */
package unnamed

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import br.com.garreza.a4one.beauty.services.NotificationPublisher

object NotificationScheduler {

    private var notificationIdKey = "notification-id"
    private var notificationKey = "notification"

    fun scheduleNotification(context: Context, notification: Notification, delay: Long) {

        // Every scheduled notification gets id 1.
        val id = 1

        val notificationIntent = Intent(context, NotificationPublisher::class.java)
        notificationIntent.putExtra(notificationIdKey, id)
        notificationIntent.putExtra(notificationKey, notification)

        val flags = PendingIntent.FLAG_UPDATE_CURRENT
        // Request code and target are the same on every call, so FLAG_UPDATE_CURRENT swaps the
        // extras and setting the alarm replaces any pending one.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, flags)

        val futureInMillis = SystemClock.elapsedRealtime() + delay
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis] = pendingIntent
    }
}
