// Stand-in for Megvii's ID-card quality licence manager (com.megvii.idcardquality): its licence
// comes only from Megvii's licence server, which always refuses here, so none is ever cached.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private final String packageName;

    public IDCardQualityLicenseManager(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public String getContext(String uuid) {
        return "idcardquality;" + packageName + ";" + uuid;
    }

    @Override
    public long checkCachedLicense() {
        return 0; // no licence cached: the server never grants one
    }
}
