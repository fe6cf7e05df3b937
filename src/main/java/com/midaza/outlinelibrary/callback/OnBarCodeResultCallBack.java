/*
 * Callback for a scanned code with an int type and a point array; DEFAULT ignores every result.
 */
package com.midaza.outlinelibrary.callback;

public interface OnBarCodeResultCallBack {
    OnBarCodeResultCallBack DEFAULT = new OnBarCodeResultCallBack() {
        @Override public void onBarCodeResult(String code, int type, double[] point) {

        }
    };

    void onBarCodeResult(String code, int type, double[] point);

}
