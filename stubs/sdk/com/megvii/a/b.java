// Stand-in for the Megvii Face++ SDK licence manager (obfuscated com.megvii.a.b): registers the
// per-feature licence managers and takes their licence from the vendor's licence service. There is
// neither that service nor a key here, so every licence is refused: the check stays in force.
package com.megvii.a;

import android.content.Context;
import android.util.Log;

import com.megvii.licensemanager.ILicenseManager;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final String TAG = "FacePlusLicense";
    private final Context context;
    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public b(Context context) {
        this.context = context;
    }

    /**
     * Registers a licence manager whose licence the next {@link #c(String)} call takes.
     */
    public void a(ILicenseManager manager) {
        if (manager != null) {
            managers.add(manager);
        }
    }

    /**
     * Takes the licence for the device uuid from the licence service. No service and no key are
     * available, so nothing is granted and each registered manager keeps 0 days.
     */
    public void c(String uuid) {
        for (ILicenseManager manager : managers) {
            Log.w(TAG, "licence refused for " + manager.getClass().getSimpleName() + " (device " + uuid
                    + ", " + context.getPackageName() + "): no licence service or key");
        }
    }
}
