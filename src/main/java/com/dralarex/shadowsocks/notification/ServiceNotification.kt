/*
 * Builds and posts one ongoing status notification that uses a custom RemoteViews layout and
 * always carries the fixed id SS_STATUS_NOTIFICATION__ID. The constructor sets up the tap action,
 * the icon and the builder once, and tries to register a screen-state receiver. The show overloads
 * write title or traffic text into the shared remoteViews and then repost the same builder, so
 * text set by one overload stays until it is written again. destroy unregisters the receiver if it
 * was registered and cancels the notification.
 */
package com.dralarex.shadowsocks.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.tordevio.ss.R
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.notification.SsNotification.Companion.SS_STATUS_NOTIFICATION__ID
import com.dralarex.shadowsocks.utils.broadcastReceiver

import java.util.concurrent.atomic.AtomicBoolean

class ServiceNotification(
        private val context: Context,
        private val visible: Boolean = false, channel: String
) {

    private var isShowNotificationSpeed = false

    private val lockReceiver: BroadcastReceiver
    private var callbackRegistered: Boolean = false
    private lateinit var notificationManagerCompat: NotificationManagerCompat

    /**
     * Set only after registerReceiver succeeds and cleared only after unregisterReceiver succeeds,
     * so destroy never unregisters a receiver that was never registered, and a second destroy
     * skips the call.
     */
    private var isLockReceiver = AtomicBoolean(false)

    private val builder: NotificationCompat.Builder
    private val remoteViews: RemoteViews

    init {

        lockReceiver = broadcastReceiver { _, _ -> }


        // Assigned here so that show and destroy can use the lateinit field with no risk of an
        // uninitialized access.
        notificationManagerCompat = NotificationManagerCompat.from(context);
        val intent = Intent(context, FobSs.sBootCls).apply {
            // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
            // stacking a new one, and the extras let that activity tell it was opened from this
            // notification.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            addCategory(Intent.CATEGORY_HOME)
            putExtra("is_from_ss_notification", true)
            putExtra("is_from_back_front", true)
        }

        val pendingIntent: PendingIntent
        // FLAG_IMMUTABLE exists only from API 23, so older devices use FLAG_UPDATE_CURRENT alone.
        // Request code 0 and the same component match the intent in
        // SsNotification.showMsgNotification, so both share one PendingIntent whose extras are
        // replaced on each creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }


        // Kept as a field so that updateTraffic and updateState can change its text and show can
        // repost it through the same builder.
        remoteViews = RemoteViews(context.packageName, R.layout.layout_notification);
        remoteViews.setOnClickPendingIntent(R.id.click_notification_view, pendingIntent)
        remoteViews.setImageViewResource(R.id.icon_iv, R.drawable.ic_notification)
        // setWhen(0) and setOnlyAlertOnce(true) keep the frequent traffic reposts from alerting
        // again, and setOngoing stops the user from swiping the notification away.
        builder = NotificationCompat.Builder(context, channel)
                .setWhen(0)
                .setCustomContentView(remoteViews)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSmallIcon(android.R.color.transparent)

        var intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            // ACTION_USER_PRESENT is added only when visible is true and the device runs below API
            // 26.
            if (visible && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                addAction(Intent.ACTION_USER_PRESENT)
            }
        }
        if (!isLockReceiver.get()){
            // If registration throws, the exception is logged and isLockReceiver stays false, so
            // the object is still usable.
            try {
                context.registerReceiver(lockReceiver, intentFilter)
                isLockReceiver.set(true)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun updateTraffic(txr: String, rxr: String) {
        // For example, txr "1.2 KB/s" and rxr "3 KB/s" produce "1.2 KB/s↑", a tab, then "3 KB/s↓".
        remoteViews.setTextViewText(R.id.content_tv, "$txr↑\t$rxr↓");
    }

    private fun updateState(profileName: String?, state: Int) {
        isShowNotificationSpeed = true
        remoteViews.setTextViewText(R.id.title_tv, profileName)
    }

    private fun unregisterCallback()  {
        if(callbackRegistered) {
            callbackRegistered = false;
        }
    }

    fun show() {
        try {
            // notify with the same id replaces the notification already shown. An OutOfMemoryError
            // while building or posting is logged, and that update is skipped.
            notificationManagerCompat.notify(SS_STATUS_NOTIFICATION__ID, builder.build());
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the title into remoteViews, then reposts the notification.
     */
    fun show(profileName: String?, state: Int){
        updateState(profileName ,state);
        show();
    }

    /**
     * Writes the traffic line into remoteViews, then reposts the notification.
     */
    fun show(txr: String, rxr: String){
        updateTraffic(txr, rxr);
        show();
    }

    /**
     * Unregisters the receiver first, then cancels the notification. The builder and remoteViews
     * stay in place, so a later show call would post the notification again.
     */
    fun destroy() {
        if(isLockReceiver.get()){
            try {
                context.unregisterReceiver(lockReceiver)
                isLockReceiver.set(false)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        unregisterCallback()
        notificationManagerCompat.cancel(SS_STATUS_NOTIFICATION__ID)
    }

    companion object {
        const val TAG = "ServiceNotification"
    }
}
