/*
 * Routes map UI requests to optional compass, floor, scale and zoom widgets, each registered
 * through its setter. Each forwarding call does nothing when its widget is unset. The bound map
 * view is handed to the compass and scale widgets on every update call, so they read the map's
 * current state themselves. The zoom widget instead receives the map once, when either it or the
 * map is attached.
 */
package com.midaza.gl.widget.impl;

import android.graphics.Bitmap;

import com.midaza.gl.view.MapView;
import com.midaza.gl.widget.ICompassView;
import com.midaza.gl.widget.IFloorView;
import com.midaza.gl.widget.IMapUIController;
import com.midaza.gl.widget.IScaleView;
import com.midaza.gl.widget.IZoomView;

public class MapUIController implements IMapUIController {
    private MapView mapView;
    private IZoomView zoomView;
    private IFloorView floorView;
    private IScaleView scaleView;
    private ICompassView compassView;

    @Override
    public void bindMapView(MapView mapView) {
        this.mapView = mapView;
        if (zoomView != null) {
            // A zoom view set earlier is attached to the map here, so setZoomView and bindMapView
            // can run in either order.
            zoomView.onAttachMapView(mapView);
        }
    }

    @Override
    public void enableCompass(boolean enable) {
        if (compassView != null) {
            compassView.setEnable(enable);
        }
    }

    @Override
    public void enableFloorView(Boolean enable) {
        if (floorView != null) {
            floorView.setEnable(enable);
        }
    }

    @Override
    public void enableScaleView(boolean enable) {
        if (scaleView != null) {
            scaleView.setEnable(enable);
        }
    }

    @Override
    public void enableZoomView(boolean enable) {
        if (zoomView != null) {
            zoomView.setEnable(enable);
        }
    }

    public IFloorView getFloorView() {
        return floorView;
    }

    @Override
    public void setCompassImage(Bitmap bitmap) {
        if (compassView != null) {
            compassView.setCompassImage(bitmap);
        }
    }

    /**
     * 设置指南针视图
     *
     * @param compassView 指南针视图接口对象
     */
    @Override
    public void setCompassView(ICompassView compassView) {
        this.compassView = compassView;
    }

    /**
     * 设置楼层视图
     *
     * @param floorView 楼层视图接口对象
     */
    @Override
    public void setFloorView(IFloorView floorView) {
        this.floorView = floorView;
    }

    /**
     * 设置比例尺视图
     *
     * @param scaleView 比例尺视图接口对象
     */
    @Override
    public void setScaleView(IScaleView scaleView) {
        this.scaleView = scaleView;
    }

    /**
     * 设置缩放控制器视图
     *
     * @param zoomView 缩放View接口对象
     */
    @Override
    public void setZoomView(IZoomView zoomView) {
        this.zoomView = zoomView;
        // Attaches to whichever map is bound now, which is null if bindMapView has not run yet; a
        // null zoomView throws here.
        this.zoomView.onAttachMapView(mapView);
    }

    /**
     * 更新当前楼层(刷新楼层视图)
     *
     * @param floorId 当前选中楼层id
     */
    @Override
    public void updateCurrentFloor(String floorId) {
        if (floorView != null) {
            floorView.refresh(floorId);
        }
    }

    /**
     * 更新地图旋转
     *
     * @param rotation 旋转角度
     */
    @Override
    public void updateRotate(double rotation) {
        if (compassView != null) {
            // The angle is not forwarded; the compass reads it from the map view when it draws.
            compassView.refresh(mapView);
        }
    }

    /**
     * 更新地图缩放级别
     */
    @Override
    public void updateScale(double scale) {
        if (scaleView != null) {
            // Passes the map view rather than the scale value, so the scale widget works from the
            // map itself.
            scaleView.refresh(mapView);
        }
    }
}
