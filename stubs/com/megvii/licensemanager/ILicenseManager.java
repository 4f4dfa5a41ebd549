// Stand-in for Megvii's licence-manager contract (com.megvii.licensemanager): one per licensed
// SDK part, registered with Manager. Licences come only from Megvii's licence server, which always
// refuses here, so no part ever has one cached.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** Seconds left on the cached licence; zero or less when there is none. */
    default long checkCachedLicense() {
        return 0;
    }
}
