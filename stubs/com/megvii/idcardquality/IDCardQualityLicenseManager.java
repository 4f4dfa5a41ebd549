// Stand-in for Megvii's ID-card quality licence manager (com.megvii.idcardquality): never has a
// licence (see ILicenseManager).
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }
}
