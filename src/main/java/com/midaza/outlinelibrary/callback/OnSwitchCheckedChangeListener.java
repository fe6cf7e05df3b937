/*
 * Callback that gets a switch's checked state as a boolean; DEFAULT ignores every change.
 */
package com.midaza.outlinelibrary.callback;

public interface OnSwitchCheckedChangeListener {

    OnSwitchCheckedChangeListener DEFAULT = new OnSwitchCheckedChangeListener() {
        @Override public void onCheckedChanged(boolean isChecked) {

        }
    };
    void onCheckedChanged(boolean isChecked);
}
