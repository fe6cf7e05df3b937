/*
 * Keeps a 3D look-at camera for the map view and turns pans, zooms, rotations, tilts and timed
 * animations into a new eye, look-at center and up vector. Every change goes through the
 * nine-argument changeCamera, whose cameraMatrix step first pulls the center back inside the
 * optional bounds, then rebuilds the look-at matrix and light direction, then calls the change
 * listener. Alongside the camera it keeps the heading and tilt in degrees and zoomLevel as the
 * squared eye-to-center distance. From these it builds a scale × skew × rotation model matrix for
 * text that tracks camera distance, tilt and heading. Animations run on a private HandlerThread
 * that schedules one step every 16 ms and posts each step's camera change to the render thread.
 */
package com.midaza.gl.camera;

import android.os.Handler;
import android.os.HandlerThread;

import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.MapEngine;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.math.vector.Vec4;
import com.midaza.gl.render.data.VertexArrays;
import com.midaza.gl.utils.GeometryUtils;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.MathUtils;

/**
 * 场景相机
 *
 */
public class Camera {
    private static final float DEFAULT_CAMERAUPX = 0.0f;
    private static final float DEFAULT_CAMERAUPY = 1.0f;
    private static final float DEFAULT_CAMERAUPZ = 0.0f;
    private static final float DEFAULT_CAMERA_CENTERX = 0.0f;
    private static final float DEFAULT_CAMERA_CENTERY = 0.0f;
    private static final float DEFAULT_CAMERA_CENTERZ = 0.0f;
    private static final float DEFAULT_CAMERA_EYEX = 0.0f;
    private static final float DEFAULT_CAMERA_EYEY = 0.0f;
    private static final float DEFAULT_CAMERA_EYEZ = 10.0f;

    private static final float TEXT_SCALE_FACTOR = 0.5f;

    /**
     * Divisor used by move to scale a pan offset; larger values make each drag unit move the
     * camera less.
     */
    private static final float MOVE_DIVIDE = 2500f;

    /**
     * Static, so it is shared by every Camera; while true, filterMatrix leaves a center that is
     * outside the bounds where it is.
     */
    public static boolean isNaving = false;

    /**
     * Look-at matrix rebuilt from cameraEye, cameraCenter and cameraUp each time cameraMatrix
     * runs; getMatrix returns this same instance.
     */
    private final Matrix4 matrix = new Matrix4();
    private Vec3 cameraEye = new Vec3(DEFAULT_CAMERA_EYEX, DEFAULT_CAMERA_EYEY, DEFAULT_CAMERA_EYEZ); // 眼睛
    private Vec3 cameraCenter = new Vec3(DEFAULT_CAMERA_CENTERX, DEFAULT_CAMERA_CENTERY, DEFAULT_CAMERA_CENTERZ); // 中心坐标
    private Vec3 cameraUp = new Vec3(DEFAULT_CAMERAUPX, DEFAULT_CAMERAUPY, DEFAULT_CAMERAUPZ); // 相机方向

    private Matrix4 texture2DScaleMatrix = new Matrix4(); // 文字自动缩放计算相机距离中心点距离
    private Matrix4 texture2DRotationMatrix = new Matrix4(); // 文字方向跟随地图方向矩阵
    private Matrix4 texture2DSkewMatrix = new Matrix4(); // 文字根据相机倾斜角度计算正视矩阵
    /**
     * Product of the rotation, skew and scale matrices, rebuilt only by
     * updateTexture2DModelMatrix.
     */
    private Matrix4 texture2DModelMatrix = new Matrix4();

    private float skewAngle = 0;          // 正视矩阵角度
    private double zoomLevel = 100;       // 相机距离的平方
    private double mapHeading = 0;        // 地图方向

    private HandlerThread messageThread = null; // 动画Hander线程
    private Handler messageHandler = null;      // 动画Hander线程
    /**
     * Number of animation steps already scheduled; resetAnimation sets it back to zero and the
     * animation runnable compares it with the frame count.
     */
    private int animIndex = 0;                  // 当前动画索引

    private float textScaleFactor = TEXT_SCALE_FACTOR; // 文字缩放系数

    private Bounds cameraBounds = null;
    private Polygon boundsPolygon = null;

    /**
     * Holds light parameters in the array slots of a VertexArrays; only the tangents are changed
     * after initialize, by updateLight.
     */
    private VertexArrays light;

    private AbstractMapView glContext;

    /**
     * Final and may be null; when set it is called at the end of every cameraMatrix run, including
     * the first run made from inside the constructor.
     */
    private final OnCameraChangeListener onCameraChangeListener;

    public interface OnCameraChangeListener {
        /**
         * 地图发生改变回调
         *
         * @param camera 场景相机
         */
        void onCameraChange(final Camera camera);
    }

    /**
     * Uses TEXT_SCALE_FACTOR (0.5) as the text scale factor.
     */
    public Camera(AbstractMapView glContext, Bounds cameraBounds,
                  final OnCameraChangeListener onCameraChangeListener) {
        this(glContext, cameraBounds, onCameraChangeListener, TEXT_SCALE_FACTOR);
    }

    /**
     * initialize runs before this constructor returns, so the listener is first called with a
     * camera whose construction is not yet complete.
     */
    public Camera(AbstractMapView glContext, Bounds cameraBounds,
                  final OnCameraChangeListener onCameraChangeListener, float textScaleFactor) {
        this.onCameraChangeListener = onCameraChangeListener;
        this.textScaleFactor = textScaleFactor;
        this.glContext = glContext;
        this.cameraBounds = cameraBounds;
        this.initialize();
    }

    /**
     * 计算相机矩阵并通知相机变化
     */
    private void cameraMatrix() {
        // Runs before setLookAt so the matrix is built from the center after it has been pulled
        // back into the bounds.
        filterMatrix();
        matrix.setLookAt(cameraEye, cameraCenter, cameraUp);
        updateLight();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(this);
        }
    }

    /**
     * 改变相机参数
     *
     * @param eyeX           眼睛X
     * @param eyeY           眼睛Y
     * @param eyeZ           眼睛Z
     * @param centerX        目标X
     * @param centerY        目标Y
     * @param centerZ        目标Z
     * @param cameraUpX      方向X
     * @param cameraUpY      方向Y
     * @param cameraUpZ      方向Z
     * @param mapHeading     地图方向增量(角度)
     * @param zoomLevel      相机高
     * @param cameraSkewing  相机正倾斜角度
     */
    private void changeCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float cameraUpX,
                              float cameraUpY, float cameraUpZ, double mapHeading, double zoomLevel, float cameraSkewing) {
        // Sets eye, center and up and rebuilds the view matrix before zoomLevel, heading and skew
        // are stored below.
        changeCamera(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, cameraUpX, cameraUpY, cameraUpZ);

        // The heading argument is an increment, so it is added here, while zoom and skew replace
        // the stored values.
        this.mapHeading += mapHeading;
        this.zoomLevel = zoomLevel;
        this.skewAngle = cameraSkewing;

        updateTexture2DScaleMatrix();
        // The text rotation is multiplied on the left by a rotation of the same increment about Z,
        // so it builds up step by step in the same way as mapHeading.
        this.texture2DRotationMatrix = new Matrix4()
                .setRotation((float) mapHeading, 0.0f, 0f, 1.0f)
                .multiply(this.texture2DRotationMatrix);
        // The skew matrix is rebuilt from scratch as a rotation of skewAngle about X, not added to
        // the previous one.
        this.texture2DSkewMatrix.setIdentity().rotate(skewAngle, 1.0f, 0.0f, 0.0f);
        updateTexture2DModelMatrix();
    }

    /**
     * 过滤相机矩阵
     */
    private void filterMatrix() {
        // No clamping happens when there are no bounds or when Bounds.isValid reports false.
        if (cameraBounds != null && cameraBounds.isValid()) {
            // The rectangle is built once from the top-left and bottom-right corners and kept
            // until setCameraBounds clears it.
            if (boundsPolygon == null) {
                boundsPolygon = GeometryUtils.createRectangle(MapEngine.GEOMETRY_FACTORY,
                        cameraBounds.getTopLeft().toJTSCoordinate(), cameraBounds.getBottomRight().toJTSCoordinate());
            }
            Point centerPoint = MapEngine.GEOMETRY_FACTORY.createPoint(getMapCenterPoint().toJTSCoordinate());
            // The test uses the geographic center from getMapCenterPoint, so the bounds must use
            // the same coordinate space as that method's result.
            if (!boundsPolygon.contains(centerPoint)) {
                org.locationtech.jts.geom.Coordinate[] vertice = GeometryUtils.nearestPoints(boundsPolygon, centerPoint);
                // Only the first nearest point, taken on the rectangle, is used as the new center.
                if (null != vertice && vertice.length > 0 && !isNaving) {
                    Logger2.logInfo("此时需要把相机移动回去");
                    Logger2.logInfo("位置是 : " + vertice[0]);
                    // The nearest point is turned back into normalized scene coordinates; mapX and
                    // mapY below end up equal to x and y.
                    float x = (float) this.glContext.toNormalizedX(vertice[0].x);
                    float y = (float) this.glContext.toNormalizedY(vertice[0].y);
                    double lenX = x - this.getCameraCenterX();
                    double lenY = y - this.getCameraCenterY();
                    float mapX = (float) (this.getCameraCenterX() + lenX);
                    float mapY = (float) (this.getCameraCenterY() + lenY);
                    float mapZ = this.getCameraCenterZ();
                    // Keeps the current distance (the square root of zoomLevel) and tilt, so only
                    // the position changes.
                    double cameraDistance = Math.sqrt(getZoomLevel());
                    // Eye height is distance × sin(90° − skew); with skew 0 and distance 10 the
                    // eye sits 10 above the center.
                    float cameraZ = (float) (Math.sin(Math.toRadians(90 - skewAngle)) * cameraDistance);
                    // Horizontal offset is distance × cos(90° − skew), divided by the length of
                    // the up vector's XY part so the offset is measured along a unit direction.
                    double d = (cameraDistance * Math.cos(Math.toRadians(90 - skewAngle))) / Math.sqrt(cameraUp.getX() * cameraUp.getX() + cameraUp.getY() * cameraUp.getY());
                    float cameraX = (float) ((-cameraUp.getX()) * d + mapX);
                    float cameraY = (float) ((-cameraUp.getY()) * d + mapY);
                    // Sets the vectors directly rather than through changeCamera, because that
                    // path calls cameraMatrix, which would call this method again.
                    cameraEye.set(cameraX, cameraY, cameraZ);
                    cameraCenter.set(mapX, mapY, mapZ);
                }
            }
        }
    }

    /**
     * 初始化一些相机信息,并计算矩阵
     */
    private void initialize() {
        // With the default eye height of 10 this gives 100, so the squared-distance rule holds
        // from the start.
        zoomLevel = cameraEye.getZ() * cameraEye.getZ();
        updateTexture2DScaleMatrix();
        updateTexture2DModelMatrix();

        this.light = new VertexArrays();
        // Fixed starting light values; the tangents are overwritten by updateLight during the
        // cameraMatrix call below.
        this.light.setTangents(new float[]{1f, 1f, 0.5f});
        this.light.setVertices(new float[]{0.7f, 0.7f, 0.7f, 1f});
        this.light.setNormals(new float[]{0.8f, 0.8f, 0.8f, 1f});
        this.light.setColors(new float[]{1f, 1f, 1f, 1f});
        this.light.setTexCoords(new float[]{0.5f, 0.5f, 0.5f, 1f});
        cameraMatrix();   // 计算相机矩阵
    }

    private boolean pointInFrustum() {
        return false;
    }

    /**
     * 重置动画线程信息
     */
    private void resetAnimation() { // 不生成新的线程
        // The thread is created once and reused; later calls only clear the handler's queue.
        if (this.messageThread == null) {
            this.messageThread = new HandlerThread("Camera Animation Thread");
            this.messageThread.start();
        }
        if (this.messageHandler == null) {
            this.messageHandler = new Handler(this.messageThread.getLooper());
        } else {
            // Removing every pending callback stops any running animation before a new one starts,
            // so the last animation started wins.
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        animIndex = 0;
    }

    private void updateLight() {
        if (null == this.light) return;
        Matrix4 heading = new Matrix4();
        // A rotation of zero degrees, so the vector below is the up vector itself.
        heading.setRotation(0, 0.0f, 0.0f, 1.0f);
        Vec4 light = heading.multiplyVec4(new Vec4(getCameraUpX(), getCameraUpY(), getCameraUpZ(), 1f));
        float x = light.getX();
        float y = light.getY();
        float len = (float) Math.sqrt(x * x + y * y);
        // The Z component is the XY length times tan 48°; for up (0,1,0) the tangent becomes (0,
        // 1, about 1.11).
        this.light.setTangents(new float[]{x, y, (float) (len * Math.tan(Math.toRadians(48)))});
    }

    /**
     * 更新文字矢量矩阵即:文字缩放旋转模型矩阵
     */
    private void updateTexture2DModelMatrix() {
        // Composes rotation × (skew × scale); every caller that changes one of the three parts
        // calls this afterwards.
        this.texture2DModelMatrix = this.texture2DRotationMatrix.multiply(this.texture2DSkewMatrix.multiply(this.texture2DScaleMatrix));
    }

    /**
     * 更新文字缩放矩阵
     */
    private void updateTexture2DScaleMatrix() {
        // Scale grows with camera distance; with zoomLevel 100 and factor 0.5 the text is scaled
        // by 10 × 0.5 = 5 in X and Y, with Z left at 1.
        float scale = (float) (Math.sqrt(this.zoomLevel) * this.textScaleFactor);
        this.texture2DScaleMatrix.setIdentity().scale(scale, scale, 1f);
    }

    /**
     * 相机动画
     *
     * @param update       更新事件
     * @param duration     动画时长,单位毫秒
     * @param animCallback 动画回调
     */
    public void animation(CameraUpdate update, int duration, final CameraAnimCallback animCallback) {
        // An update with no camera position does nothing; in that case neither animation callback
        // is called.
        final CameraPosition camerapos = update.getCameraPosition();
        if (camerapos == null) {
            return;
        }
        // The frame count is the duration divided by 16 ms, rounded up: 100 ms gives 6 remainder
        // 4, so 7 frames.
        resetAnimation();
        // 每帧16毫秒
        final int frames = duration % 16 == 0 ?
                duration / 16 : duration / 16 + 1;

        float deltaX;
        float deltaY;

        // A null target leaves the center where it is; otherwise the normalized distance to the
        // target is split evenly across the frames.
        if (null != camerapos.target) {
            float endX = (float) glContext.toNormalizedX(camerapos.target.x);
            float endY = (float) glContext.toNormalizedY(camerapos.target.y);
            float lenX = endX - getCameraCenterX();
            float lenY = endY - getCameraCenterY();
            deltaX = lenX / frames;
            deltaY = lenY / frames;

        } else {
            deltaX = 0;
            deltaY = 0;
        }

        double deltaZoom;

        // -1 means no change; the target zoom is a distance, so it is squared before subtracting,
        // and the animation moves the squared distance linearly.
        if (camerapos.zoom != -1.0f) {
            double lenZoom = (camerapos.zoom * camerapos.zoom) - getZoomLevel();
            deltaZoom = lenZoom / frames;
        } else {
            deltaZoom = 0.0f;
        }

        double deltaSkewAngle;
        if (camerapos.skewAngle != -1.0f) {
            double lenSkew = camerapos.skewAngle - getSkewAngle();
            deltaSkewAngle = lenSkew / frames;
        } else {
            deltaSkewAngle = 0.0f;
        }

        double deltaAngle;
        if (camerapos.bearing != -1.0f) {
            // The difference is folded into the range −180 to 180 so the map turns the short way:
            // heading 10 and bearing 350 give 340, then −20.
            double lenAngle = (camerapos.bearing - getMapHeading()) % 360;
            if (lenAngle < -180) {
                lenAngle = 360 + lenAngle;
            } else if (lenAngle > 180) {
                lenAngle = lenAngle - 360;
            }
            deltaAngle = lenAngle / frames;
        } else {
            deltaAngle = 0.0f;
        }
        // Final copies so the anonymous runnables below can capture the per-frame steps.
        final float stepX = deltaX;
        final float stepY = deltaY;
        final double stepZoom = deltaZoom;
        final double stepSkewAngle = deltaSkewAngle;

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // Each pass schedules one step and re-posts itself after 16 ms; after frames
                // passes, the final branch runs once.
                if (animIndex < frames) {

                    // The camera change itself runs on the render thread and reads the current
                    // state there, so each step adds to whatever the camera holds at that moment.
                    glContext.runOnRenderThread(new Runnable() {

                        @Override
                        public void run() {
                            // The absolute angle is wrapped once into 0 to 360 and used only to
                            // build the new direction vector.
                            double angle = getMapHeading() + deltaAngle;
                            if (angle >= 360) {
                                angle = angle - 360;
                            } else if (angle < 0) {
                                angle = angle + 360;
                            }
                            float newX = getCameraCenterX() + stepX;
                            float newY = getCameraCenterY() + stepY;
                            double newZoom = getZoomLevel() + stepZoom;

                            // The new up direction comes from the bearing, so the eye is placed
                            // behind the center on the opposite side from the direction the map
                            // faces.
                            Vec3 direction = Vec3.fromBearing(angle);
                            double newSkewAngle = getSkewAngle() + stepSkewAngle;
                            // 相机距离限制在0.3到12之间
                            newZoom = MathUtils.clamp(newZoom, Math.pow(MapEngine.MINIMUM_ZOOM_LEVEL, 2), Math.pow(MapEngine.MAXIMUM_ZOOM_LEVEL, 2));
                            // The stored zoom is a squared distance, so its square root gives the
                            // distance used for the eye geometry.
                            double newZoom_sqrt = Math.sqrt(newZoom);
                            double viewAngle = 90 - newSkewAngle;
                            float cameraZ = (float) (Math.sin(Math.toRadians(viewAngle)) * newZoom_sqrt);
                            // Same placement as filterMatrix: height from the sine of 90° − skew,
                            // and horizontal offset from the cosine, normalized by the direction's
                            // XY length.
                            double distance = (newZoom_sqrt * Math.cos(Math.toRadians(viewAngle))) / Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY());
                            float cameraX = (float) ((-direction.getX()) * distance + newX);
                            float cameraY = (float) ((-direction.getY()) * distance + newY);
                            changeCamera(cameraX, cameraY, cameraZ,
                                    newX, newY, getCameraCenterZ(),
                                    direction.getX(), direction.getY(), direction.getZ(),
                                    deltaAngle, newZoom, (float) newSkewAngle);
                        }
                    });

                    glContext.requestRender();

                    // Re-posts itself on the animation thread; animIndex is increased on this
                    // thread, not on the render thread.
                    messageHandler.postDelayed(this, 16L);

                    animIndex++;

                } else {
                    // Runs once after the last step: collisions are resolved and a final frame is
                    // drawn before onAnimEnd.
                    glContext.getScene().resolveCollisions();
                    glContext.requestRender();
                    if (animCallback != null) {
                        animCallback.onAnimEnd();
                    }
                }
            }
        };

        if (animCallback != null) {
            animCallback.onAnimStart();
        }

        // onAnimStart is called on the caller's thread before the first step is queued.
        messageHandler.post(runnable);
    }

    /**
     * 设置眼睛位置
     *
     * @param eyeX 眼睛X
     * @param eyeY 眼睛Y
     * @param eyeZ 眼睛Z
     */
    public void changeCamera(float eyeX, float eyeY, float eyeZ) {
        // Keeps the current center and up vector and moves only the eye.
        changeCamera(eyeX, eyeY, eyeZ, getCameraCenterX(), getCameraCenterY(), getCameraCenterZ(), getCameraUpX(),
                getCameraUpY(), getCameraUpZ());
    }

    /**
     * 设置摄像机参数
     *
     * @param eyeX    眼睛X
     * @param eyeY    眼睛Y
     * @param eyeZ    眼睛Z
     * @param centerX 目标X
     * @param centerY 目标Y
     * @param centerZ 目标Z
     */
    public void changeCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ) {
        changeCamera(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, getCameraUpX(), getCameraUpY(), getCameraUpZ());
    }

    public void changeCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float cameraUpX, float cameraUpY, float cameraUpZ) {
        // The three vectors are changed in place, then the matrix, light and listener are updated
        // together.
        cameraEye.set(eyeX, eyeY, eyeZ);
        cameraCenter.set(centerX, centerY, centerZ);
        cameraUp.set(cameraUpX, cameraUpY, cameraUpZ);
        cameraMatrix();
    }

    /**
     * 获取视点中心X
     *
     * @return 中心点X
     */
    public float getCameraCenterX() {
        return cameraCenter.getX();
    }

    /**
     * 获取视点中心Y
     *
     * @return 中心点Y
     */
    public float getCameraCenterY() {
        return cameraCenter.getY();
    }

    /**
     * 获取视点中心Z
     *
     * @return 中心点Z
     */
    public float getCameraCenterZ() {
        return cameraCenter.getZ();
    }

    /**
     * 获取眼睛点X
     *
     * @return 眼睛点X
     */
    public float getCameraEyeX() {
        return cameraEye.getX();
    }

    /**
     * 获取眼睛点Y
     *
     * @return 眼睛点Y
     */
    public float getCameraEyeY() {
        return cameraEye.getY();
    }

    /**
     * 获取眼睛点Z
     *
     * @return 眼睛点Z
     */
    public float getCameraEyeZ() {
        return cameraEye.getZ();
    }

    public float getCameraUpX() {
        return cameraUp.getX();
    }

    public float getCameraUpY() {
        return cameraUp.getY();
    }

    public float getCameraUpZ() {
        return cameraUp.getZ();
    }

    public VertexArrays getLight() {
        return light;
    }

    /**
     * 获取当前中心点的地理坐标
     *
     * @return 当前中心点地理坐标
     */
    public Coordinate getMapCenterPoint() {
        // Maps normalized scene X and Y to geographic coordinates using the map scale and offset;
        // Z is not used.
        return new Coordinate(getCameraCenterX() * this.glContext.getMapScale() + this.glContext.getOffsetX(),
                getCameraCenterY() * this.glContext.getMapScale() + this.glContext.getOffsetY());
    }

    /**
     * 获取地图方向
     *
     * @return 地图方向(角度)
     */
    public double getMapHeading() {
        return mapHeading;
    }

    /**
     * 获取摄像机矩阵
     *
     * @return 摄像机矩阵
     */
    public Matrix4 getMatrix() {
        return matrix;
    }

    public float getSkewAngle() {
        return skewAngle;
    }

    public Matrix4 getTexture2DModelMatrix() {
        return texture2DModelMatrix;
    }

    /**
     * 获取相机处于的级别
     *
     * @return 相机级别
     */
    public double getZoomLevel() {
        return zoomLevel;
    }

    /**
     * 移动摄像机位置
     *
     * @param dx 移动的X长度
     * @param dy 移动的Y长度
     */
    public void move(float dx, float dy) {

        // A zero drag returns early, so no matrix rebuild and no listener call happen.
        if (dx == 0 && dy == 0) {
            return;
        }

        // Length of the up vector's XY part, used to make the pan direction a unit vector.
        float len = (float) (Math.sqrt(getCameraUpX() * getCameraUpX() + getCameraUpY() * getCameraUpY()));
        float dirX = -getCameraUpX() / len;
        float dirY = getCameraUpY() / len;
        float length_dirX = -dx;
        float length_dirY = dy;
        float dx_dirX = length_dirX * dirX;
        float dy_dirX = length_dirY * dirX;
        float dx_dirY = length_dirX * dirY;
        float dy_dirY = length_dirY * dirY;
        // For up (0,1,0) and no tilt, X changes by eyeZ × (−dx) / 2500 and Y by eyeZ × dy / 2500;
        // with eyeZ 10 and dx 250, X moves by −1.
        float newX = (float) (getCameraEyeX() + (getCameraEyeZ() * (dx_dirY - dy_dirX)) / (MOVE_DIVIDE * Math.cos(Math.toRadians(skewAngle))));
        float newY = (float) (getCameraEyeY() + (getCameraEyeZ() * (dx_dirX + dy_dirY)) / (MOVE_DIVIDE * Math.cos(Math.toRadians(skewAngle))));
        float dir_newX = (float) (getCameraCenterX() + (getCameraEyeZ() * (dx_dirY - dy_dirX)) / (MOVE_DIVIDE * Math.cos(Math.toRadians(skewAngle))));
        float dir_newY = (float) (getCameraCenterY() + (getCameraEyeZ() * (dx_dirX + dy_dirY)) / (MOVE_DIVIDE * Math.cos(Math.toRadians(skewAngle))));
        float dir_newZ = getCameraCenterZ();
        // Eye and center are shifted by the same offset, so the view direction, height and
        // zoomLevel stay the same.
        changeCamera(newX, newY, getCameraEyeZ(), dir_newX, dir_newY, dir_newZ);
    }

    /**
     * 将指定的矩形范围的两端点居中显示
     *
     * @param p1           矩形的一个角点
     * @param p2           矩形的对角点
     * @param useDuration  是否使用动画 true：使用 false：不使用
     * @param aniDuration  动画毫秒时间（useDuration为true时，此值生效）
     */
    public void moveToRect(Coordinate p1, Coordinate p2, boolean useDuration,
                           int aniDuration) {
        // The longer side of the rectangle sets the zoom, so both corners fit whichever way the
        // rectangle is oriented.
        double xLen = Math.abs(p1.x - p2.x);
        double yLen = Math.abs(p1.y - p2.y);

        double scale = Math.max(xLen, yLen);
        double offset = Math.tan(Math.toRadians(65));

        // The side length is divided by the map scale to get scene units, then multiplied by tan
        // 65° and 0.88 to give a camera distance.
        final double small_scale = this.glContext.getMapScale();
        /**
         * 非常非常奇葩的默认常数
         */
        double z = scale / small_scale * offset * 0.88f;

        // Without animation, or with 16 ms or less, the duration becomes 16, which is a single
        // frame that jumps to the target.
        if (useDuration && aniDuration > 16) {
        } else {
            aniDuration = 16;
        }

        // Targets the midpoint of the two corners with distance z; animation squares z to get the
        // zoom level.
        this.animation(CameraUpdateFactory.newTargetZoom(new Coordinate(((p2.x - p1.x) / 2 + p1.x), ((p2.y - p1.y) / 2 + p1.y)), z), aniDuration, null);
    }

    /**
     * 停止动画线程并清除所有消息
     */
    public void onDestroy() {

        try {
            // Pending steps are removed first, then the looper thread is stopped; any exception is
            // ignored.
            if (this.messageHandler != null) {
                this.messageHandler.removeCallbacksAndMessages(null);
            }
            if (this.messageThread != null) {
                this.messageThread.quit();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 旋转视角
     *
     * @param dangle 旋转的角度的增量
     */
    public void rotate(float dangle) {
        // The up vector is rotated about Z by the increment, and the eye is then rebuilt around
        // the unchanged center.
        Vec4 pUp = new Vec4(getCameraUpX(), getCameraUpY(), getCameraUpZ(), 1.0f);
        Matrix4 heading = new Matrix4();
        heading.setRotation(dangle, 0.0f, 0f, 1.0f);
        pUp = heading.multiplyVec4(pUp);
        float up_x = pUp.getX();
        float up_y = pUp.getY();
        float up_z = pUp.getZ();

        // Uses the stored distance and tilt, so rotating changes neither zoom nor skew.
        double cameraZ = Math.sqrt(zoomLevel);
        float d = (float) ((cameraZ * Math.cos(Math.toRadians(90 - skewAngle))) / Math.sqrt(up_x * up_x + up_y * up_y));

        // Eye is placed at center minus d times the new up vector's XY part, at height distance ×
        // sin(90° − skew).
        changeCamera(getCameraCenterX() + (-d * up_x), getCameraCenterY() + (-d * up_y), (float) (cameraZ * Math.sin(Math.toRadians(90 - skewAngle))),
                getCameraCenterX(), getCameraCenterY(), getCameraCenterZ(),
                up_x, up_y, up_z);

        mapHeading += (double) dangle;

        // Wraps the heading once, which keeps it in 0 to 360 for increments smaller than a full
        // turn.
        if (mapHeading >= 360) {
            mapHeading = mapHeading - 360;
        } else if (mapHeading < 0) {
            mapHeading = mapHeading + 360;
        }
        // The same rotation matrix is applied on the left of the text rotation so labels turn with
        // the map.
        texture2DRotationMatrix = heading.multiply(this.texture2DRotationMatrix);
        updateTexture2DModelMatrix();
    }

    public void setCameraBounds(Bounds cameraBounds) {
        // Clearing the cached rectangle makes filterMatrix rebuild it from the new bounds on the
        // next camera change.
        this.cameraBounds = cameraBounds;
        boundsPolygon = null;
    }

    public void setTextScaleFactor(float textScaleFactor) {
        // Only the scale matrix is rebuilt here; the model matrix picks up the new factor when
        // rotate, skew, zoom or an animation step next rebuilds it.
        this.textScaleFactor = textScaleFactor;
        this.updateTexture2DScaleMatrix();
    }

    /**
     * 倾斜地图
     *
     * @param dangle 倾斜角度增加量
     */
    public void skew(float dangle) {

        if (dangle == 0) return;

        // The new angle is clamped to the engine's skew limits, so steps that go past a limit stop
        // at it; a zero increment returned early above.
        skewAngle = MathUtils.clamp(skewAngle + dangle, MapEngine.MINIMUM_SKEW_ANGLE, MapEngine.MAXIMUM_SKEW_ANGLE);
        float cameraZ = (float) Math.sqrt(zoomLevel);
        // Distance comes from zoomLevel; with distance 10 and skew 30 the eye is 10 × sin 60 ≈
        // 8.66 high and 10 × cos 60 = 5 behind the center.
        double d = (cameraZ * Math.cos(Math.toRadians(90 - skewAngle))) / Math.sqrt(getCameraUpX() * getCameraUpX() + getCameraUpY() * getCameraUpY());

        changeCamera((float) ((-getCameraUpX()) * d + getCameraCenterX()),
                (float) ((-getCameraUpY()) * d + getCameraCenterY()),
                (float) (cameraZ * Math.sin(Math.toRadians(90 - skewAngle))));
        // The skew matrix is rebuilt after the eye moves so text follows the new tilt.
        this.texture2DSkewMatrix.setIdentity().rotate(skewAngle, 1.0f, 0.0f, 0.0f);
        updateTexture2DModelMatrix();
    }

    /**
     * 判断对象是否在摄像机之内
     *
     * @param center      对象坐标
     * @param radius      对象半径
     * @param farCamera   远平面
     * @param nearCamera  近平面
     * @param angleOfView 可视角度
     * @param ratio       屏幕比例
     * @return ture表示在可视范围之内
     */
    public boolean spereInFrustum(Vec3 center, double radius, float farCamera, float nearCamera, float angleOfView, float ratio) {

        // Vector from the object to the eye; its dot product with the unit eye-minus-center
        // direction gives the object's depth in front of the eye.
        Vec3 position_translate = Vec3.subtract(cameraEye, center);
        Vec3 routing = Vec3.normalize(Vec3.subtract(cameraEye, cameraCenter));

        float dist_routing = Vec3.dot(position_translate, routing);


        // Two cross products build two axes at right angles to the view direction, used for the
        // two side tests below.
        Vec3 routing_vertical = Vec3.normalize(cameraUp);
        Vec3 position_translate_vertical = Vec3.cross(routing_vertical, routing);

        Vec3 position_translate_horizontal = Vec3.cross(routing, position_translate_vertical);

        // Half of the view angle in radians; its tangent times the depth gives the half-width of
        // the view at that depth.
        float angleOfViewSide = (float) Math.toRadians(angleOfView) * 0.5f;
        float dist_vertical = (float) Math.tan(angleOfViewSide);

        float sin_h_angleOfViewSide = (float) (1 / Math.cos(angleOfViewSide));

        float eyeViewSpaceHeight = (float) Math.tan(dist_vertical * ratio);

        float cos_h_angleOfViewSide = (float) (1 / Math.cos(eyeViewSpaceHeight));

        // Rejects spheres wholly beyond the far plane or in front of the near plane, each widened
        // by the radius.
        if (dist_routing > (farCamera + radius) || dist_routing < (nearCamera - radius)) {
            return false;
        }

        // First side test uses the half-width from angleOfView plus the radius scaled by the
        // secant of the half-angle.
        float dist_vertical2 = Vec3.dot(position_translate, position_translate_horizontal);

        float i_side = dist_routing * dist_vertical;
        float deta_side = (float) (sin_h_angleOfViewSide * radius);
        if (dist_vertical2 > i_side + deta_side || dist_vertical2 < -i_side - deta_side) {
            return false;
        }

        // Second side test uses the same half-width times ratio, with its own radius padding.
        float dist_cos_h_angleOfViewSide = Vec3.dot(position_translate, position_translate_vertical);

        float h_deta_side = (float) (cos_h_angleOfViewSide * radius);
        float h_side = i_side * ratio;

        return !(dist_cos_h_angleOfViewSide > h_side + h_deta_side || dist_cos_h_angleOfViewSide < -h_side - h_deta_side);
    }

    /**
     * 放大缩小地图
     *
     * @param dcamerapos 相机位置增量
     */
    public void zoom(float dcamerapos) {

        // Only the part of the step along the tilted view counts; it is capped at the eye height
        // so the eye can't pass below height zero.
        double cameraScaleZ = (Math.cos(Math.toRadians(skewAngle)) * dcamerapos);
        if (cameraScaleZ > getCameraEyeZ()) {
            cameraScaleZ = getCameraEyeZ();
        }
        // Eye moves toward the center by the fraction cameraScaleZ / eyeZ; from eye (0,0,10) over
        // center 0 with skew 0, a step of 2 gives eye height 8.
        float cameraZ = (float) (getCameraEyeZ() - cameraScaleZ);
        float cameraX = (float) (getCameraEyeX() - (getCameraEyeX() - getCameraCenterX()) * cameraScaleZ / getCameraEyeZ());
        float cameraY = (float) (getCameraEyeY() - (getCameraEyeY() - getCameraCenterY()) * cameraScaleZ / getCameraEyeZ());
        // Squared eye-to-center distance from the XY offsets and the eye height; in the example
        // above it is 64.
        double len = (cameraX - getCameraCenterX()) * (cameraX - getCameraCenterX()) + (cameraY - getCameraCenterY()) * (cameraY - getCameraCenterY()) + cameraZ * cameraZ;
        double new_zoomLevel = -1;
        // 相机距离限制在0.3到12之间
        if (len >= Math.pow(MapEngine.MAXIMUM_ZOOM_LEVEL, 2)) {
            new_zoomLevel = MapEngine.MAXIMUM_ZOOM_LEVEL;
            len = Math.pow(MapEngine.MAXIMUM_ZOOM_LEVEL, 2);
        } else if (len <= Math.pow(MapEngine.MINIMUM_ZOOM_LEVEL, 2)) {
            new_zoomLevel = MapEngine.MINIMUM_ZOOM_LEVEL;
            len = Math.pow(MapEngine.MINIMUM_ZOOM_LEVEL, 2);
        }

        // When a limit was hit, the eye is rebuilt at exactly the limit distance using the current
        // tilt and up direction instead of the moved position.
        if (new_zoomLevel != -1) {
            cameraZ = (float) (new_zoomLevel * Math.sin(Math.toRadians(90 - skewAngle)));
            double d = (new_zoomLevel * Math.cos(Math.toRadians(90 - skewAngle))) / Math.sqrt(getCameraUpX() * getCameraUpX() + getCameraUpY() * getCameraUpY());
            cameraX = (float) ((-getCameraUpX()) * d + getCameraCenterX());
            cameraY = (float) ((-getCameraUpY()) * d + getCameraCenterY());
        }
        changeCamera(cameraX, cameraY, cameraZ);
        // Stores the squared distance after the camera change, so the 64 from the example gives
        // text scale √64 × 0.5 = 4.
        zoomLevel = len;
        updateTexture2DScaleMatrix();
        updateTexture2DModelMatrix();
    }
}
