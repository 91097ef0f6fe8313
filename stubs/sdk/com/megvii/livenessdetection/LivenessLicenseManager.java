// Stand-in for the Megvii Face++ liveness-detection SDK licence manager. No licence can be
// granted here (see com.megvii.a.b), so it always reports 0 days: the check stays in force.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {
    public LivenessLicenseManager(Context context) {
    }

    /**
     * Days left on the cached liveness licence: none was ever granted.
     */
    @Override
    public long a() {
        return 0L;
    }
}
