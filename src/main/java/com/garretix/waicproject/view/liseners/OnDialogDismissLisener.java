/*
 * Single callback for reporting that a dialog was dismissed.
 */
package com.garretix.waicproject.view.liseners;

/**
 * dialog是否dismiss接口回调
 */
public interface OnDialogDismissLisener {
    void onDismiss();
}
