// Stand-in for HeyTap (OPPO) push's HeytapPushManager (not served): push is supported only when
// the HeyTap/OPPO push service package is installed on the device.
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HeytapPushManager {
    private static final String[] PUSH_SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private HeytapPushManager() {}

    public static boolean isSupportPush(Context context) {
        for (String pkg : PUSH_SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not this one
            }
        }
        return false;
    }
}
