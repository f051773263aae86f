// Stand-in for the protection runtime's debug detector: decides from the Android host
// (ApplicationInfo.FLAG_DEBUGGABLE, android.os.Debug).
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

public final class DebugDetector {

    private DebugDetector() {
    }

    /** Returns non-zero when the application is built debuggable. */
    public static int isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    /** Returns non-zero when a debugger is attached. */
    public static int isDebuggerConnected() {
        return Debug.isDebuggerConnected() ? 1 : 0;
    }
}
