/*
 * Maps upper-case channel keys to a ChannelInfo that holds a numeric string and a push channel
 * name. Every entry uses its own key as that name, and the numbers run from "0" to "11".
 */
package com.example.flutter_tc_plugin.util

class ChannelConfig {
    companion object {
        val channels: Map<String, ChannelInfo> = mutableMapOf(
                "MADA" to ChannelInfo("0", "MADA"),
                "HUAWEI" to ChannelInfo("1", "HUAWEI"),
                "XIAOMI" to ChannelInfo("2", "XIAOMI"),
                "OPPO" to ChannelInfo("3", "OPPO"),
                "VIVO" to ChannelInfo("4", "VIVO"),
                "RONGYAO" to ChannelInfo("5", "RONGYAO"),
                "YINGYONGBAO" to ChannelInfo("6", "YINGYONGBAO"),
                "BAIDU" to ChannelInfo("7", "BAIDU"),
                "360" to ChannelInfo("8", "360"),
                "OFFLINE-H5" to ChannelInfo("9", "OFFLINE-H5"),
                "ZIJIE" to ChannelInfo("10", "ZIJIE"),
                "UPDATE" to ChannelInfo("11", "UPDATE"),
        )
    }

    /**
     * channelNumberValue keeps the digits as a String, so callers compare or parse it as text.
     */
    data class ChannelInfo(val channelNumberValue: String, val jPushChannel: String)
}
