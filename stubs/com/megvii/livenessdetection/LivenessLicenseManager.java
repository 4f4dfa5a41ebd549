// Stand-in for Megvii's liveness licence manager (com.megvii.livenessdetection): never has a
// licence (see ILicenseManager).
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {
    public LivenessLicenseManager(Context context) {
    }
}
