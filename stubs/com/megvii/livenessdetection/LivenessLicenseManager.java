// Stand-in for Megvii's liveness licence manager (com.megvii.livenessdetection): its licence comes
// only from Megvii's licence server, which always refuses here, so none is ever cached.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {
    private final String packageName;

    public LivenessLicenseManager(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public String getContext(String uuid) {
        return "liveness;" + Detector.getVersion() + ";" + packageName + ";" + uuid;
    }

    @Override
    public long checkCachedLicense() {
        return 0; // no licence cached: the server never grants one
    }
}
