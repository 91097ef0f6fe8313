// Stand-in for the Megvii Face++ ID-card quality SDK licence manager. No licence can be granted
// here (see com.megvii.a.b), so it always reports 0 days: the check stays in force.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }

    /**
     * Days left on the cached ID-card quality licence: none was ever granted.
     */
    @Override
    public long a() {
        return 0L;
    }
}
