/*
 * Turns each incoming FCM message into a system notification, but only when an email is stored in
 * the app's private preferences. Title, message, type, date and link come from the data payload.
 * Without a payload, they fall back to string resources and the type "alert". The type picks the
 * activity the notification opens, and every field travels to that activity as an intent extra.
 * Each posted notification reuses ID 0 and request code 0, so a new one replaces the previous one.
 */
package com.zaltedex.rp_exam.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.alerts.AlertActivity
import com.zaltedex.rp_exam.alerts.NotificationClickActivity
import com.zaltedex.rp_exam.blogs.BlogsActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * These fields are reset at the start of every onMessageReceived call, so no value carries
     * over between messages.
     */
    private var title: String? = null
    private var message: String? = null
    private var type: String? = null
    private var link: String? = null
    private var dated: String? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        title = getString(R.string.app_name)
        message = getString(R.string.message_here)
        type = "alert"
        dated = ""
        link = ""
        // With a non-empty payload, all five fields are overwritten. Any key the payload lacks
        // becomes null, even the title and message.
        if (remoteMessage.getData().isNotEmpty()) {
            title = remoteMessage.getData()["title"]
            message = remoteMessage.getData()["message"]
            type = remoteMessage.getData()["type"]
            dated = remoteMessage.getData()["dated"]
            link = remoteMessage.getData()["link"]

        }

        val sp = getApplicationContext().getSharedPreferences(
            getString(R.string.appname) + "_prefs",
            Context.MODE_PRIVATE
        )
        // "no" is the marker for no stored email. In that case nothing is shown.
        val emailFromUser = sp.getString("email", "no")
        if (emailFromUser != "no") {
            var intent = Intent(this, NotificationClickActivity::class.java)

            // A data payload without "type" leaves type null, which takes the else branch.
            when (type) {
                "up" -> {
                    intent = Intent(this, BlogsActivity::class.java)
                }
                "alert","inspirational","other","dailymsg" -> {
                    intent = Intent(this, AlertActivity::class.java)
                }
                else -> {
                    intent = Intent(
                        this,
                        NotificationClickActivity::class.java
                    )
                }
            }
            // All five values are passed as extras, nulls included, so the opened activity sees
            // the same fields whichever activity was chosen.
            intent.putExtra("title", title)
            intent.putExtra("message", message)
            intent.putExtra("dated", dated)
            intent.putExtra("link", link)
            intent.putExtra("type", type)

            // CLEAR_TOP removes activities above an existing instance of the target, so that
            // instance becomes the top of the stack.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )

            // FLAG_ONE_SHOT makes this PendingIntent usable only once. FLAG_IMMUTABLE stops the
            // extras set above from being changed by whoever fires it.
            val pendingIntent = PendingIntent.getActivity(
                this, 0 /* Request code */, intent,

                PendingIntent.FLAG_ONE_SHOT or
                        PendingIntent.FLAG_IMMUTABLE
            )
            val defaultSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Custom sound placed in the res/raw folder
            val notiSound = Uri.parse(
                "android.resource://" + getApplicationContext()
                    .getPackageName() + "/raw/notisound"
            )
            // setTicker is called twice, and the later call wins, so the ticker shows the title,
            // not the message. The sound comes from the raw resource URI built above.
            val notificationBuilder =
                NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLights(3, 200, 200)
                    .setContentTitle(title)
                    .setTicker(message)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setTicker(title)
                    .setSound(notiSound)
                    .setContentIntent(pendingIntent)

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify( /* ID of notification */0, notificationBuilder.build())
        }
    }

}
