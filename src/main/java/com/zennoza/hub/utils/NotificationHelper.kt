/*
 * Creates this app's two notification channels and hands out pre-configured builders for them.
 * Constructing the helper runs createChannels through the init block, so both channels exist
 * before any builder from this class is posted. The NotificationManager is fetched lazily and
 * cached for reuse. The ongoing channel is silent with no vibration, while vibration on the finish
 * channel follows a stored preference read when the channels are created.
 */
package com.zennoza.hub.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.zennoza.hub.R

class NotificationHelper(base: Context) : ContextWrapper(base) {
    private var mManager: NotificationManager? = null


    /**
     * Looks up the service on the first call and returns the cached instance afterwards.
     */
    fun getManager(): NotificationManager? {
        if (mManager == null) {
            mManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }
        return mManager
    }

    /**
     * setSound(null) keeps this silent on versions without channels, and auto-cancel removes it
     * when tapped.
     */
    fun getOnGoingNotif(title: String, body: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(applicationContext, CHANNEL_ID_ON_GOING)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(appIcon)
            .setSound(null)
            .setAutoCancel(true)
    }

    fun getOnFinishNotif(title: String, body: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(applicationContext, CHANNEL_ID_ON_FINISH)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(appIcon)
            .setAutoCancel(true)
    }

    /**
     * Returns null only when a step throws. Zero or empty arguments skip their setter, so colorID
     * 0 keeps the default color. colorID is a color resource id resolved through ContextCompat,
     * not a color value. Always posts to the ongoing channel.
     */
    fun createNotificationBuilder(
        context: Context,
        title: String,
        message: String,
        smallIcon: Int,
        largeIcon: Bitmap?,
        colorID: Int,
        isAutoCancel: Boolean,
        contentIntent: PendingIntent?
    ): NotificationCompat.Builder? {
        try {
            val builder = NotificationCompat.Builder(context, CHANNEL_ID_ON_GOING)
            builder.setAutoCancel(isAutoCancel)

            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title)
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setContentText(message)
            }
            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon)
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            if (colorID != 0) {
                builder.setColor(ContextCompat.getColor(context, colorID))
            }
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent)
            }
            return builder
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun createChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val onGoingChannel =
            NotificationChannel(CHANNEL_ID_ON_GOING, ONGOING_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT)
        onGoingChannel.enableLights(true)
        onGoingChannel.enableVibration(false)
        onGoingChannel.lightColor = Color.GREEN
        onGoingChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        onGoingChannel.setSound(null, null)

        // The assertion holds because getManager assigns before returning.
        getManager()!!.createNotificationChannel(onGoingChannel)

        // Android fixes a channel's vibration setting once it is created, so a later preference
        // change leaves an existing finish channel unchanged.
        val vibration: Boolean = SPHelper.getBooleanData(Utils.KEY_FOR_VIBRATION_SWITCH, true)
        val onFinishChannel =
            NotificationChannel(CHANNEL_ID_ON_FINISH, ONFINISH_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT)
        onFinishChannel.enableLights(true)
        onFinishChannel.enableVibration(vibration)
        onFinishChannel.lightColor = Color.GRAY
        onFinishChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        onFinishChannel.setSound(null, null)
        getManager()!!.createNotificationChannel(onFinishChannel)
    }

    /**
     * From Lollipop the status bar draws small icons as white silhouettes, so a white drawable is
     * used there.
     */
    val appIcon: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_notification_white else R.mipmap.ic_launcher

    /**
     * Runs after the field initializers above it, so mManager is already set to null when
     * createChannels calls getManager.
     */
    init {
        createChannels()
    }

    companion object {
        val CHANNEL_ID_ON_GOING = "com.zennoza.hub.ongoing"
        val CHANNEL_ID_ON_FINISH = "com.zennoza.hub.onfinish"
        val ONGOING_CHANNEL = "Remaining Time Channel"
        val ONFINISH_CHANNEL = "On Finish Channel"
    }
}
