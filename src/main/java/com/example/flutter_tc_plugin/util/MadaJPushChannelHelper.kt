/*
 * Registers notification channels on devices where HeytapPushManager reports push support. On API
 * 26 and later it creates one channel group, then one channel inside that group for each
 * OppoChannelEnum entry. Each channel has default importance, lights on and vibration off. On
 * older versions nothing happens after the support check.
 */
package com.example.flutter_tc_plugin.util

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import com.heytap.msp.push.HeytapPushManager

object MadaJPushChannelHelper {

    private val TAG = "MadaJPushChannelHelper"
    private const val OPPO_CHANNEL_GROUP_ID = "100"
    private const val OPPO_CHANNEL_GROUP_NAME = "示例应用通知组"
    private const val ENABLE_LIGHT = true
    private const val ENABLE_VIBRATE = false

    /**
     * Each entry becomes one channel in the group, so adding an entry adds a channel on the next
     * call.
     */
    enum class OppoChannelEnum(val channelId: String, val channelName: String, val desc: String
    ) {
        OppoChannel_101(channelId = "101", channelName = "用户个人活动任务与资产变动推送", desc = "用户个人活动任务与资产变动推送"),
    }

    fun createChannels4Oppo(context: Context) {
        if (!HeytapPushManager.isSupportPush(context)) {
            Log.i(TAG, "Not Oppo devices, return.")
            return
        }
        // Channel groups and channels exist only from API 26, so older versions skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            if (notificationManager == null) {
                Log.e(TAG, "Could not get NotificationManager.")
                return
            }

            /* --------1，创建渠道组--------- */
            notificationManager.createNotificationChannelGroup(NotificationChannelGroup(
                    OPPO_CHANNEL_GROUP_ID, OPPO_CHANNEL_GROUP_NAME)
            )

            /* --------2，创建NotificationChannel--------- */
            OppoChannelEnum.values().forEach { oce ->
                val channel = NotificationChannel(oce.channelId, oce.channelName, NotificationManager.IMPORTANCE_DEFAULT)
                // 加入组
                channel.group = OPPO_CHANNEL_GROUP_ID
                // 设置通道描述
                channel.description = oce.desc
                channel.enableLights(ENABLE_LIGHT)
                channel.enableVibration(ENABLE_VIBRATE)
                // Repeating the call with the same id updates the existing channel instead of
                // adding a second one.
                notificationManager.createNotificationChannel(channel)
                Log.i(TAG, "Add notification channel ${oce.channelId} success.")
            }
        }
    }
}
