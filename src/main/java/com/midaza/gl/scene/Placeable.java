package com.midaza.gl.scene;

import android.graphics.RectF;

/**
 * CollisionManager hides any item whose getBounds returns null.
 */
public interface Placeable extends GlResource {

    /**
     * 获取矩形区域
     * @return RectF
     */
    RectF getBounds();

    /**
     * 设置可见性
     * @param visible 可见性
     */
    void setVisible(boolean visible);

    /**
     * 获取可见性
     * @return 是否可见
     */
    boolean isVisible();
}
