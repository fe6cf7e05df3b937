/*
 * Base class for an OpenGL map view that converts between three spaces: map coordinates,
 * normalized GL coordinates and screen pixels. A map point is shifted by offsetX/offsetY, divided
 * by mapScale, then multiplied by the camera matrix and the projection matrix; unprojectScreen and
 * screenToMap run that path backwards. onViewSizeChanged has to run before any screen conversion,
 * because it sets the perspective projection, the view size and the near/far values that
 * updateBounds derives. The Camera is built with this view as its listener argument, and
 * onCameraChange recomputes cameraMatrix and forwards the event. Subclasses decide how rendering
 * is scheduled and how work reaches the render thread.
 */
package com.midaza.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.midaza.gl.camera.Bounds;
import com.midaza.gl.camera.Camera;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.math.vector.Vec4;
import com.midaza.gl.resource.TaskDispatcher;
import com.midaza.gl.resource.impl.ThreadPoolDispatcher;
import com.midaza.gl.scene.CollisionManager;
import com.midaza.gl.render.data.VertexArrays;
import com.midaza.gl.style.Style;
import com.midaza.gl.utils.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the camera listener so that every camera change passes through onCameraChange before
 * it reaches any external listener.
 */
public abstract class AbstractMapView implements Camera.OnCameraChangeListener {

    /**
     * 当前View的横向坐标轴偏移
     */
    private double offsetX;
    /**
     * 当前View的纵向坐标轴偏移
     */
    private double offsetY;

    /**
     * Divisor for map coordinates after the offset is removed: with scale 60, a map x of offsetX +
     * 120 becomes normalized x 2.0.
     */
    private float mapScale = 60f;
    /**
     * Rebuilt by setPerspective on each size change; getProjectionMatrix returns this same
     * instance, so a caller that mutates it changes this view's projection.
     */
    private final Matrix4 projectionMatrix = new Matrix4();
    private final Matrix4 modelMatrix = new Matrix4();
    /**
     * 渲染区域的宽度和高度（像素）
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * baseDistance, nearClip and farClip are passed to setPerspective in that order, so a change
     * to them takes effect only at the next size change.
     */
    private float baseDistance = 50f;
    private float nearClip = 0.1f;
    private float farClip = 100f;
    /**
     * Projection matrix times the camera matrix, recomputed by updateCameraMatrix on each camera
     * change.
     */
    private Matrix4 cameraMatrix = new Matrix4();
    /**
     * 用于地图操作的摄像机
     */
    private Camera camera;
    /**
     * 用于地图操作者的监听
     */
    private Camera.OnCameraChangeListener cameraListener = null;
    /**
     * 控制在地图上显示的文字的大小
     */
    private float textScale = MapEngine.DEFAULT_TEXT_SCALE / 4;
    /**
     * 用于决定摄像机的Bounds
     */
    private Bounds cameraBounds = null;

    /**
     * Created in the constructor; destroy cancels its tasks and shuts it down, and nothing creates
     * a new one afterwards.
     */
    private TaskDispatcher resourceManager = null;
    /**
     * 当前MapView所使用的样式
     */
    private Style styleManager;
    /**
     * 当前MapView中所有需要进行碰撞检测的内容都放置在这里
     */
    private CollisionManager scene;
    private Context context;
    /**
     * nearX/nearY/farX/farY are the z and w components that updateBounds gets from projecting two
     * view-space points; unprojectScreen uses them as clip-space depth values.
     */
    private double nearX;
    private double nearY;
    private double farY;
    private double farX;

    /**
     * The camera is created here with cameraBounds still null and textScale at its default of
     * DEFAULT_TEXT_SCALE / 4 = 0.5.
     */
    public AbstractMapView(Context context, Style styleManager) {
        this.context = context;
        this.scene = new CollisionManager();

        this.resourceManager = new ThreadPoolDispatcher();
        this.styleManager = styleManager;
        createCamera();
    }

    /**
     * Projects view-space points at z = -1 (near) and z = -10 (far) through the current projection
     * and keeps their clip-space z and w. It has to run after setPerspective, or it records values
     * from the old projection.
     */
    private void updateBounds() {
        Vec4 cameraBottomLeft = new Vec4(0, 0, -10, 1);
        Vec4 cameraTopLeft = new Vec4(0, 0, -1, 1);

        Vec4 near = getProjectionMatrix().multiplyVec4(cameraTopLeft);
        Vec4 far = getProjectionMatrix().multiplyVec4(cameraBottomLeft);
        nearX = near.getZ();
        nearY = near.getW();
        farY = far.getW();
        farX = far.getZ();
    }

    private void createCamera() {
        camera = new Camera(this, cameraBounds, this, textScale);
    }

    /**
     * A null argument falls back to this view's camera; the projection goes on the left so
     * camera-space points are projected last.
     */
    private void updateCameraMatrix(Camera camera) {
        if (camera == null) camera = this.camera;
        cameraMatrix = projectionMatrix.multiply(camera.getMatrix());
    }

    /**
     * Tracks GL depth-test state so glEnable/glDisable is issued only when the state really
     * changes; it only reflects calls made through the two methods below.
     */
    private AtomicBoolean depthEnabled = new AtomicBoolean(false);

    public void enableDepthTest() {
        if (depthEnabled.compareAndSet(false, true)) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
    }

    public void disableDepthTest() {
        if (depthEnabled.compareAndSet(true, false)) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
    }

    /**
     * Example: offsetX 1000, mapScale 60, x 1300 gives (1300 - 1000) / 60 = 5.0.
     */
    public double toNormalizedX(double x) {
        return (x - getOffsetX()) / getMapScale();
    }

    public double toNormalizedY(double y) {
        return (y - getOffsetY()) / getMapScale();
    }

    /**
     * 将地图的坐标转化为GL
     */
    public Vec4 project(Coordinate mapCoordinate) {
        return projectWithScale(mapCoordinate, getMapScale());
    }

    /**
     * 将地图坐标转化为GL坐标   通过MapScale参数进行归一化处理
     *
     * @param mapCoordinate 地图坐标
     * @param scale         放缩参数
     * @return 返回GL坐标
     */
    public Vec4 projectWithScale(Coordinate mapCoordinate, float scale) {
        // A null coordinate gives null rather than a vector.
        if (mapCoordinate == null) return null;

        // The float cast applies to the offset difference before the division; the result is clip
        // space with w kept, and coordinateToScreen does the perspective divide.
        Vec4 flatCoordVec = new Vec4((float) (mapCoordinate.x - getOffsetX()) / scale, (float) (mapCoordinate.y - getOffsetY()) / scale, 0, 1);
        flatCoordVec = getProjectionMatrix().multiplyVec4(getCamera().getMatrix().multiplyVec4(flatCoordVec));

        return flatCoordVec;
    }

    /**
     * Builds clip-space points for the pixel at the far and near depths, maps both back through
     * the inverse projection and inverse camera matrices, and returns the point where the line
     * between them crosses z = 0. The result is in normalized units; screenToMap adds scale and
     * offset.
     */
    public Coordinate unprojectScreen(float screenX, float screenY) {
        Camera camera = getCamera();
        Matrix4 modelMatrix = camera.getMatrix();
        modelMatrix = modelMatrix.invert();
        Matrix4 projectionMatrix = getProjectionMatrix();
        projectionMatrix = projectionMatrix.invert();

        final double farClip = getFarY();
        final double nearClip = getNearY();
        final double cameraDist = getNearX();

        // Each x is (2 * screenX / width - 1) * w, so NDC is scaled by w; the centre pixel gives 0
        // and the right edge gives +w.
        final double screenX2 = 2.0 * screenX;
        // 远平面上的 point
        double px0 = screenX2 * farClip / getViewWidth() - farClip;
        // 屏幕的Y轴向下，GL的Y轴向上
        final double screenY2 = 2.0 * (getViewHeight() - screenY);
        // Example: screenY 0 (top edge) gives screenY2 = 2 * height, so py0 = +farClip, which is
        // NDC y = 1.
        double py0 = screenY2 * farClip / getViewHeight() - farClip;
        double pz0 = getFarX();
        double pw0 = farClip;

        Vec4 vp0 = new Vec4((float) px0, (float) py0, (float) pz0, (float) pw0);
        vp0 = projectionMatrix.multiplyVec4(vp0);
        vp0 = modelMatrix.multiplyVec4(vp0);

        // 近平面上的 point
        double px1 = screenX2 * nearClip / getViewWidth() - nearClip;

        double py1 = screenY2 * nearClip / getViewHeight() - nearClip;
        double pz1 = cameraDist;
        double pw1 = nearClip;

        Vec4 vp1 = new Vec4((float) px1, (float) py1, (float) pz1, (float) pw1);
        vp1 = projectionMatrix.multiplyVec4(vp1);
        vp1 = modelMatrix.multiplyVec4(vp1);

        // Line-plane intersection at z = 0: x0 - z0 * (x0 - x1) / (z0 - z1). When both points
        // share a z the divisor is zero and the result is infinite or NaN.
        double resultPointX = vp0.getX() + (-vp0.getZ()) * (vp0.getX() - vp1.getX()) / (vp0.getZ() - vp1.getZ());
        double resultPointY = vp0.getY() + (-vp0.getZ()) * (vp0.getY() - vp1.getY()) / (vp0.getZ() - vp1.getZ());

        return new Coordinate(resultPointX, resultPointY);
    }

    /**
     * 请求进行单次渲染
     */
    public void requestRender() {
        // This only switches the subclass to non-continuous mode; whether a frame is actually
        // queued is up to setRenderContinuously.
        setRenderContinuously(false);
    }

    /**
     * No matrix or camera is rebuilt, so only later conversions use the new scale.
     */
    public void setMapScale(float scale) {
        mapScale = scale;
    }

    /**
     * MapView 大小改变时的回调
     */
    public void onViewSizeChanged(int width, int height) {
        Logger2.logInfo("onSurfaceChanged width:" + width);
        Logger2.logInfo("onSurfaceChanged height:" + height);
        // A height of 0 makes this float division give Infinity or NaN, which then reaches
        // setPerspective and textScale.
        float ratio = ((float) width) / height;
        getProjectionMatrix().setPerspective(baseDistance, ratio, nearClip, farClip);
        //文字大小取决于当前屏幕的大小
        textScale = ratio > 1.0f ? ratio / 2.0f : ratio;

        if (camera == null) {
            createCamera();
        } else {
            camera.setTextScaleFactor(textScale);
        }
        resetModelMatrix();
        // The view size is stored after the projection is rebuilt; the screen conversions divide
        // by these values, and until the first call both are 0.
        viewWidth = width;
        viewHeight = height;

        updateBounds();
    }

    public void setCameraListener(Camera.OnCameraChangeListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    //============================================================================
    //####################################摄像机监听##########################
    //============================================================================

    @Override
    public void onCameraChange(Camera camera) {
        // A null camera is tolerated because updateCameraMatrix falls back to the view's own
        // camera.
        updateCameraMatrix(camera);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /**
     * 设置当前地图可显示的范围
     */
    public void setCameraBounds(Bounds bounds) {
        // Stored so that a camera created later by updateOffset(true, ...) also gets these bounds,
        // and applied at once to the current camera.
        this.cameraBounds = bounds;

        if (camera != null) {
            camera.setCameraBounds(bounds);
        }
    }

    /**
     * After this the dispatcher accepts no further work and the camera has been told to destroy
     * itself; the view is not meant to be reused.
     */
    public void destroy() {
        if (resourceManager != null) {
            resourceManager.cancelAll();
            resourceManager.shutdown();
        }

        if (camera != null)
            camera.onDestroy();
    }

    /**
     * 更新平移的偏移值
     * @param force 为 true 时重新创建摄像机
     * @param x 原点的x 坐标偏移
     * @param y 原点的y 坐标偏移
     */
    public void updateOffset(boolean force, double x, double y) {
        offsetX = x;
        offsetY = y;
        if (force) {
            // The new Camera starts from its constructor state with the current cameraBounds and
            // textScale; the previous camera is only replaced, not destroyed.
            createCamera();
        }
    }

    public abstract void setRenderContinuously(boolean continuously);

    public abstract void runOnRenderThread(Runnable runnable);

    public Coordinate screenToMap(float viewX, float viewY) {
        Coordinate flatCoordVec = unprojectScreen(viewX, viewY);
        // Reverses the normalization: map = normalized * mapScale + offset, with z forced to 0.
        return new Coordinate(flatCoordVec.x * getMapScale() + getOffsetX(), flatCoordVec.y * getMapScale() + getOffsetY(), 0);
    }

    /**
     * 将地图的坐标点转化为屏幕的点
     */
    public Coordinate coordinateToScreen(Coordinate mapCoordinate) {
        if (mapCoordinate == null) return null;

        Vec4 projectedVec = project(mapCoordinate);

        // Perspective divide followed by a shift from [-1, 1] to [0, 1]; Y is flipped because
        // screen Y grows downward. Example: clip x = w gives normX 1 and canvasX = viewWidth.
        float normX = (projectedVec.getX() + projectedVec.getW()) / (2f * projectedVec.getW());
        float normY = 1.0f - ((projectedVec.getY() + projectedVec.getW()) / (2f * projectedVec.getW()));
        float canvasX = normX * getViewWidth();
        float canvasY = normY * getViewHeight();
        return new Coordinate(canvasX, canvasY);
    }

    /**
     * -100 is a sentinel for "no width set yet", so the first setLineWidth call always reaches
     * glLineWidth.
     */
    private float lineWidth = -100f;

    public void setLineWidth(float width) {
        // Repeating the same width skips the GL call.
        if (lineWidth == -100f || lineWidth != width) {
            this.lineWidth = width;
            GLES20.glLineWidth(lineWidth);
        }
    }

    public double getFarX() {
        return farX;
    }

    public double getFarY() {
        return farY;
    }

    public double getNearX() {
        return nearX;
    }

    public double getNearY() {
        return nearY;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public Context getContext() {
        return context;
    }

    public Matrix4 getProjectionMatrix() {
        return projectionMatrix;
    }

    public Matrix4 getModelMatrix() {
        return modelMatrix;
    }

    public void resetModelMatrix() {
        modelMatrix.setIdentity();
    }

    public Camera getCamera() {
        return camera;
    }

    public float getBaseDistance() {
        return baseDistance;
    }

    public float getNearClip() {
        return nearClip;
    }

    public float getFarClip() {
        return farClip;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public float getMapScale() {
        return mapScale;
    }

    public Style getStyleManager() {
        return styleManager;
    }

    public Matrix4 getTextureModelMatrix() {
        return camera.getTexture2DModelMatrix();
    }

    /**
     * 用于MapView 的缩放标识
     */
    public double getZoomLevel2() {
        return camera.getZoomLevel();
    }

    public VertexArrays getLight() {
        return getCamera().getLight();
    }

    public CollisionManager getScene() {
        return scene;
    }

    public TaskDispatcher getResourceManager() {
        return resourceManager;
    }
}
