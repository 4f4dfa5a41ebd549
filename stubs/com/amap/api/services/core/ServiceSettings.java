// Stand-in for AMap's search settings (com.amap.api.services.core): the process-wide privacy
// statement flags. Searches are refused until the user's agreement is given (updatePrivacyAgree).
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    private static volatile boolean privacyContains;
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Stand-in's own: whether searches may run. */
    public static boolean isPrivacyAgreed() { return privacyAgreed; }
}
