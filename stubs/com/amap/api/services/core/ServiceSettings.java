// Stand-in for AMap's search settings (com.amap.api.services.core): the process-wide privacy
// agreement. Searches are refused until it is given (updatePrivacyAgree); the show flags change
// nothing here.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    private static volatile boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Stand-in's own: whether searches may run. */
    public static boolean isPrivacyAgreed() { return privacyAgreed; }
}
