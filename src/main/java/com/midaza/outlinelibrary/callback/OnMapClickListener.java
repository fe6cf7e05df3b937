package com.midaza.outlinelibrary.callback;

import com.midaza.outlinelibrary.bean.ClickPositionInfoBean;

public interface OnMapClickListener {

    /**
     * map点击回调
     * @param positionInfoBean
     */
     void mapClickListener( ClickPositionInfoBean  positionInfoBean);

    /**
     * Maker点击回调
     * @param clickPositionInfoBean
     */
     void mapMakerClickListener(String clickPositionInfoBean);

     /**
      * Error path. The single string argument is the error message.
      */
     void error(String msg);
}
