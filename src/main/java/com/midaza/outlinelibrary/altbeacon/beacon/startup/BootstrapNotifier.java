package com.midaza.outlinelibrary.altbeacon.beacon.startup;

import android.content.Context;

import com.midaza.outlinelibrary.altbeacon.beacon.MonitorNotifier;

/**
 * A monitor notifier that also supplies the application context.
 */
public interface BootstrapNotifier extends MonitorNotifier {
    /**
     * Implementers expose a Context here in addition to the monitor callbacks.
     */
    public Context getApplicationContext();
}
