// Stand-in for the protection runtime's root detector: decides from the Android host
// (build tags and su binaries).
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk",
    };

    private RootDetector() {
    }

    /** Returns non-zero when the device looks rooted. */
    public static int isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }
}
