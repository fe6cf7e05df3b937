/*
 * Callback that receives a route result as a LineResultBean.
 */
package com.midaza.outlinelibrary.callback;

import com.midaza.outlinelibrary.bean.LineResultBean;

public interface OnRoadRequestListener {
    void roadRequestListener(LineResultBean lineResultBean);
}
