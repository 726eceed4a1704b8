/*
 * Sets up the app's notification channels and posts both of its notifications. Status calls go
 * straight to the ServiceNotification passed in. On API 26 and later, createNotificationChannels
 * has to run before anything is posted, so that both channel ids exist. A separate message
 * notification warns that reward time is running out. checkAndShowMsgNotification compares the end
 * time stored in FobSs.appPref with the clock and uses a flag in FobSs.ssCache, so the warning is
 * posted once each time the remaining time falls into the last ten minutes.
 */
package com.dralarex.shadowsocks.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.tordevio.ss.R
import com.dralarex.shadowsocks.FobSs

class SsNotification(
    val context: Context,
    val serviceNotification: ServiceNotification
) {
    fun showStatusNotification(profileName: String?, state: Int) {
        serviceNotification.show(profileName, state);
    }

    fun showStatusNotification(txr: String, rxr: String) {
        serviceNotification.show(txr, rxr);
    }

    fun cancelStatusNotification() {
        serviceNotification.destroy()
    }
    companion object{
        const val SS_NOTIFICATION_CHANNEL_STATUS_ID = "ss_notification_channel_status_id"
        /**
         * The two notification ids differ, so the status notification and the warning never
         * replace each other.
         */
        const val SS_STATUS_NOTIFICATION__ID = 10001

        const val SS_MSG_NOTIFICATION_CHANNEL_ID = "ss_msg_notification_channel_id"
        const val SS_MSG_NOTIFICATION__ID = 10000
    }
    /**
     * TargetApi only silences lint. The caller must still check for API 26 or later, because
     * NotificationChannel does not exist on older versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannels() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val nameMsg = context.getString(R.string.ss_msg_channel_name)
        // High importance lets the warning show as a heads-up notification, while the status
        // channel below stays at default importance.
        val mChannelMsg = NotificationChannel(SS_MSG_NOTIFICATION_CHANNEL_ID, nameMsg, NotificationManager.IMPORTANCE_HIGH)
        mChannelMsg.description = context.getString(R.string.ss_msg_channel_description)

        // Registers channel with the system. We can't change the importance or
        // other notification behaviors after this.
        notificationManager.createNotificationChannel(mChannelMsg)

        val nameStatus = context.getString(R.string.ss_channel_name_status)
        val mChannelStatus = NotificationChannel(SS_NOTIFICATION_CHANNEL_STATUS_ID, nameStatus, NotificationManager.IMPORTANCE_DEFAULT)
        mChannelStatus.description = context.getString(R.string.ss_channel_description_status)
        // Configure the notification channel.
        mChannelStatus.enableLights(true)
        mChannelStatus.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannelStatus);
    }
    /**
     * The tap opens the same activity with the same extras as the status notification.
     * setAutoCancel removes the warning once it is tapped.
     */
    fun showMsgNotification(){
        val intent = Intent(context, FobSs.sBootCls).apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            addCategory(Intent.CATEGORY_HOME)
            putExtra("is_from_ss_notification", true)
            putExtra("is_from_back_front", true)
        }

        val pendingIntent: PendingIntent
        // As in ServiceNotification, request code 0 with this intent gives the same PendingIntent,
        // and FLAG_IMMUTABLE is applied only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val builder = NotificationCompat.Builder(context, SS_MSG_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.time_is_running_out_tip))
            .setContentText(context.getString(R.string.time_is_running_out_content))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Posting again with SS_MSG_NOTIFICATION__ID replaces any earlier warning instead of
        // adding a second one.
        NotificationManagerCompat.from(context).notify(SS_MSG_NOTIFICATION__ID, builder.build());
    }

    /**
     * A stored end time of zero or less means none is set, so the method returns without touching
     * the flag. Example: end minus now is 300000 ms (5 minutes), which is at most 600000, so the
     * warning is posted if the flag is false. At 900000 the flag is reset. An end time already
     * past gives a negative interval, which also takes the posting branch.
     */
    fun checkAndShowMsgNotification(){
        val time_end = FobSs.appPref.localRewardTime;
        if(time_end <= 0) return;

        val time_current = System.currentTimeMillis()
        val interval = time_end - time_current
        if (interval <= 1000 * 60 * 10) {
           // The flag limits posting to one while the remaining time stays inside the window. The
           // warning goes out through FobSs.ssNotification, not through this instance.
           if(!FobSs.ssCache.isMsgNotificationShowed().get()){
               FobSs.ssCache.isMsgNotificationShowed().set(true)
               FobSs.ssNotification.showMsgNotification()
           }
        } else {
           if( FobSs.ssCache.isMsgNotificationShowed().get()){
               FobSs.ssCache.isMsgNotificationShowed().set(false)
           }
        }
    }
}
