// Stand-in for Megvii's licence Manager (com.megvii.licensemanager): it gathers the licence
// requests of the registered parts and sends them to Megvii's licence server. That server cannot
// be reached here, so every request is refused and no part ever caches a licence.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final Context context;
    private final boolean isDebug;
    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context, boolean isDebug) {
        this.context = context.getApplicationContext();
        this.isDebug = isDebug;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** The request body: each registered part's request, one a line. */
    public String getContext(String uuid) {
        StringBuilder request = new StringBuilder();
        for (ILicenseManager licenseManager : licenseManagers) {
            request.append(licenseManager.getContext(uuid)).append('\n');
        }
        return request.toString();
    }

    /** Asks the licence server for a licence: refused, so nothing is cached. */
    public void takeLicenseFromNetwork(String uuid) {
        String request = getContext(uuid);
        Log.w("Manager", "licence refused for " + context.getPackageName() + ": " + request.length()
                + " bytes of request, no licence server" + (isDebug ? " (debug)" : ""));
    }
}
