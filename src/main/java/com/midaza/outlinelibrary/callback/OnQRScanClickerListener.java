/*
 * Parameterless callback for a scan click; DEFAULT is an implementation that does nothing.
 */
package com.midaza.outlinelibrary.callback;

public interface OnQRScanClickerListener {
    OnQRScanClickerListener DEFAULT = new OnQRScanClickerListener() {
        @Override public void onQRScanClicker() {

        }
    };
    void onQRScanClicker();
}
