// Stand-in for the crash-reporting library's Crashlytics class, which no registry here serves.
// It is not the real library: it only keeps the launcher's one call working, and reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
