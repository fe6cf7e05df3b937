package com.midaza.gl.overlay;

/**
 * 覆盖物容器
 */
public interface OverlayController<T> {

    /**
     * 容器 设置容器对象
     */
    void setContainer(T container);

    /**
     * 添加overLay
     *
     * @param overlay 覆盖物
     */
    int addOverlay(OverlayCell overlay);

    /**
     * 隐藏覆盖物
     *
     * @param overlay 覆盖物
     */
    int hideOverlay(OverlayCell overlay);

    /**
     * 从容器中移除指定的overLay
     */
    int removeOverlay(OverlayCell overlay);

    /**
     * 移除全部overLay
     */
    int removeAll();

    /**
     * 请求更新
     */
    void scheduleUpdate();

    /**
     * 销毁
     */
    void destroy();

}
