/*
 * Application class that only inherits from TencentCloudChatPushApplication.
 */
package com.tc.flutter.mada.rtc.call

import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication

open class MadaRtcCallApplication : TencentCloudChatPushApplication()
