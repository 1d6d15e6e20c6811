/*
 * Reports whether this app's own process is currently in the foreground, using the running-process
 * list from the system activity service.
 */
package com.weltenia.android.utility;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtility {

    /**
     * True while this app's process is the foreground one.
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The system can return null instead of a list; that counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Both tests must hold: a foreground process that belongs to another package is
            // skipped, and so is this package's process at any other importance.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
