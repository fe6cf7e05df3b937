/*
 * Callback for an add-to-chart button press that carries a product name, an int and a point array;
 * DEFAULT ignores it.
 */
package com.midaza.outlinelibrary.callback;

public interface OnMarkerClickListener {
     OnMarkerClickListener DEFAULT = new OnMarkerClickListener() {
        @Override public void addToChartBtnClick(String productName, int type, double[] point) {}
    };
    void addToChartBtnClick(String productName, int productNumber, double[] point);
}
