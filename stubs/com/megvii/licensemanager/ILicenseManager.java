// Stand-in for Megvii's licence-manager contract (com.megvii.licensemanager): one per licensed
// SDK part, registered with Manager, which asks it for its licence request.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** The licence request this part sends for the given device id. */
    String getContext(String uuid);

    /** Seconds left on the cached licence; zero or less when there is none. */
    long checkCachedLicense();
}
