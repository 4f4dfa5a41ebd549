// Stand-in for Megvii's licence Manager (com.megvii.licensemanager): it sends the licence request
// for this app and device to Megvii's licence server. That server cannot be reached here, so every
// request is refused and no registered part ever caches a licence.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

public class Manager {
    private final String packageName;

    public Manager(Context context, boolean isDebug) {
        packageName = context.getPackageName();
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
    }

    /** The request body. */
    public String getContext(String uuid) {
        return packageName + ";" + uuid;
    }

    /** Asks the licence server for a licence: refused, so nothing is cached. */
    public void takeLicenseFromNetwork(String uuid) {
        Log.w("Manager", "licence refused, no licence server: " + getContext(uuid));
    }
}
