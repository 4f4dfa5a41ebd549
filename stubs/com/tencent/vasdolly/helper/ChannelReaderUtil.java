// Stand-in for VasDolly's ChannelReaderUtil (not served): the channel is the text written into the
// installed APK's zip comment; "" when there is none or the APK can't be read.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {}

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
