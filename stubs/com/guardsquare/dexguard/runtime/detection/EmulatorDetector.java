// Stand-in for the protection runtime's emulator detector: decides from the Android host
// (Build fingerprint, model, product, hardware). Robolectric's Build values count as an emulator.
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

public final class EmulatorDetector {

    private EmulatorDetector() {
    }

    /** Returns non-zero when the app runs in an emulator. */
    public static int isRunningInEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("robolectric")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("robolectric")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("robolectric");
        return emulator ? 1 : 0;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.ROOT);
    }
}
