/*
 * Registers Android notification channels for OPPO devices under one shared channel group.
 * createChannels4Oppo first asks HeytapPushManager whether the device supports OPPO push and
 * returns early if it does not. On Android 8.0 and newer it creates the group, then one channel
 * for each OppoChannelEnum entry, each assigned to that group. On older versions nothing is
 * created, because the channel APIs only exist from API 26.
 */
package com.tc.travel.mada.util

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import com.heytap.msp.push.HeytapPushManager

/**
 * Oppo消息接入
 */
object MadaJPushChannelHelper {
    private val TAG = MadaJPushChannelHelper::class.java.simpleName

    // OPPO的message category
    private const val OPPO_CHANNEL_GROUP_ID = "100"
    private const val OPPO_CHANNEL_GROUP_NAME = "马达出行通知组"
    private const val ENABLE_LIGHT = true
    private const val ENABLE_VIBRATE = false

    /**
     * OppoMessageCategory实际为ChannelEnum
     */
    enum class OppoChannelEnum(val channelId: String, val channelName: String, val desc: String) {
        /**
         * channelId is used as the Android notification channel id, so adding an enum entry adds
         * one more channel on the next createChannels4Oppo call.
         */
        OppoChannel_101(   // 用户个人活动任务与资产变动推送 Message Category: 101
            channelId = "101",
            channelName = "用户个人活动任务与资产变动推送",
            desc = "用户个人活动任务与资产变动推送"
        )
    }

    /**
     * 创建OPPO通道
     */
    fun createChannels4Oppo(context: Context) {
        if (!HeytapPushManager.isSupportPush(context)) {
            Log.i(TAG, "Not Oppo devices, return.")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyManager = context.getSystemService(NotificationManager::class.java)
            if (notifyManager != null) {
                // 创建 Channel Group
                val channelGroup = NotificationChannelGroup(
                    OPPO_CHANNEL_GROUP_ID,
                    OPPO_CHANNEL_GROUP_NAME
                )
                // The group is created before the channels that refer to its id. Calling this
                // again with the same id can rename an existing group rather than add a second
                // one.
                notifyManager.createNotificationChannelGroup(channelGroup)

                OppoChannelEnum.values().forEach { oppoMessageCategory ->
                    val channelActivities = NotificationChannel(
                        oppoMessageCategory.channelId,
                        oppoMessageCategory.channelName,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channelActivities.group = OPPO_CHANNEL_GROUP_ID
                    channelActivities.description = oppoMessageCategory.desc
                    // If a channel with this id already exists, Android keeps its existing light
                    // and vibration settings and may only update fields such as name and
                    // description. Changing ENABLE_LIGHT or ENABLE_VIBRATE therefore only affects
                    // channels created fresh.
                    channelActivities.enableLights(ENABLE_LIGHT)
                    channelActivities.enableVibration(ENABLE_VIBRATE)
                    notifyManager.createNotificationChannel(channelActivities)
                    Log.i(TAG, "Add notification channel ${oppoMessageCategory.channelId} success.")
                }
            } else {
                // In this case neither the group nor any channel is created.
                Log.e(TAG, "Could not get NotificationManager.")
            }
        }
    }

}
