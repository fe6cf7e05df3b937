/*
 * Answers questions about the current process from a stored Context: its package name, its pid,
 * and its process name. The process name is found by scanning ActivityManager's running processes
 * for the entry whose pid matches. isMainProcess ties these together by comparing the package name
 * with the process name.
 */
package com.midaza.outlinelibrary.altbeacon.beacon.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * A utility class for getting information about the current process.
 */
public class ProcessUtils {
    Context mContext;

    public ProcessUtils(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    public String getPackageName() {
        return mContext.getApplicationContext().getPackageName();
    }

    public int getPid(){
        return android.os.Process.myPid();
    }

    /**
     * returns the name of the process
     * @return String with name of process
     */
    public String getProcessName() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list is skipped, as is a list with no matching pid; both give a null result.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == getPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public boolean isMainProcess() {
        // Calling equals on the package name means a null process name yields false instead of
        // throwing.
        return getPackageName().equals(getProcessName());
    }

}
