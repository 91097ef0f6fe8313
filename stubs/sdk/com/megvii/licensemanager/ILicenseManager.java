// Stand-in for the Megvii Face++ SDK licence-manager interface (the type the licence manager
// registers: liveness and ID-card quality licence managers). No SDK is served, so the app is
// compiled against this stand-in.
package com.megvii.licensemanager;

public interface ILicenseManager {

    /**
     * Days left on the cached licence; 0 when no licence was granted.
     */
    long a();
}
