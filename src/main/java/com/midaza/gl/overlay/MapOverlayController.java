/*
 * Keeps Android views that implement OverlayCell positioned over a MapView. Each overlay's geo
 * coordinate is converted to a screen coordinate, and the view is placed and shown only when its
 * floor matches the map's current floor. Registered overlays live in a list of weak references
 * that only the worker HandlerThread touches, while every change to the view hierarchy is posted
 * to the main thread. setContainer must be called before addOverlay or removeOverlay.
 * scheduleUpdate collapses repeated requests into one queued update task, and destroy stops the
 * worker thread.
 */
package com.midaza.gl.overlay;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.utils.StringUtils;
import com.midaza.gl.view.MapView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图上覆盖物容器控制器
 */
public class MapOverlayController implements OverlayController<ViewGroup> {
    private static String TAG = "com.midaza.gl.overlay.a";

    private MapView mapView;

    private ViewGroup container;
    private Rect containerBounds;
    /**
     * Read by scheduleUpdate and cleared by destroy; volatile makes the cleared value visible to
     * callers on other threads.
     */
    private volatile boolean active = false;
    private final Handler mainHandler;
    private Handler workerHandler;
    /**
     * Read and modified only inside runnables on the worker thread, which keeps this
     * unsynchronized ArrayList consistent.
     */
    private final List<WeakReference<OverlayCell>> overlays = new ArrayList<>();
    private HandlerThread workerThread;
    /**
     * A single shared instance, so scheduleUpdate can remove a still-queued run before posting
     * again.
     */
    private OverlayUpdateTask updateTask;

    public MapOverlayController(MapView mapView) {
        this.mapView = mapView;
        this.mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread("OverlayControllerThread");
        active = true;
        // The task holds the controller only weakly, so a queued update does not keep the
        // controller reachable.
        updateTask = new OverlayUpdateTask(this);
        workerThread.start();
        // create handler after Looper was created by HandlerThread.
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * 创建对OverlayCell的弱引用，只是用它的equals，不会影响OverlayCell本身的生命周期
     *
     * @param overlay 覆盖物
     * @return OverlayCell的弱引用
     */
    private WeakReference<OverlayCell> createWeakRef(final OverlayCell overlay) {
        // Equality and hash delegate to the referent, so contains and remove on overlays match an
        // existing entry for the same cell. A cleared reference equals nothing, not even itself.
        return new WeakReference<OverlayCell>(overlay) {
            @Override
            public boolean equals(Object o) {
                if (get() == null) {
                    return false;
                }

                if (!(o instanceof WeakReference)) {
                    return false;
                }

                WeakReference ref = (WeakReference) o;
                return get().equals(ref.get());
            }

            @Override
            public int hashCode() {
                // Once the referent is collected the hash falls back to identity, so these
                // references should not be used as hash keys.
                if (get() == null) {
                    return super.hashCode();
                }
                return get().hashCode();
            }
        };
    }

    /**
     * 检查容器对象
     */
    private void checkContainer() {
        if (container == null) {
            throw new IllegalArgumentException("Container is null.Try call method<init>.");
        }
    }

    @Override
    public int addOverlay(final OverlayCell overlay) {
        // Null and non-View cells are rejected with -1; a return of 0 only means the work was
        // queued.
        if (!(overlay instanceof View)) {
            return -1;
        }
        checkContainer();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> weakOverlay = createWeakRef(overlay);
                // A cell that is already registered is not added to the container twice; it only
                // gets a refresh.
                if (overlays.contains(weakOverlay)) {
                    scheduleUpdate();
                    return;
                }
                overlays.add(weakOverlay);
                final View v = (View) overlay;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // addView must run on the main thread, and the update scheduled after it
                        // positions the new view. If addView throws, the exception is discarded
                        // and no update is scheduled, but the list keeps the entry.
                        try {
                            container.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            scheduleUpdate();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public void scheduleUpdate() {
        if (!active) {
            return;
        }
        if (container == null) {
            return;
        }
        // Removing before posting keeps at most one update queued; for example, three calls made
        // before the worker runs produce one run.
        workerHandler.removeCallbacks(updateTask);
        workerHandler.post(updateTask);
    }

    @Override
    public void setContainer(ViewGroup container) {
        this.container = container;
        // Sets a fully transparent background. A null container throws here because it is
        // dereferenced at once.
        this.container.setBackgroundColor(0x00000000);
    }

    @Override
    public int removeOverlay(final OverlayCell overlay) {
        if (overlay == null) {
            return -1;
        }
        if (!(overlay instanceof View)) {
            return -1;
        }
        checkContainer();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> weakOverlay = createWeakRef(overlay);
                // Cells that are not registered are ignored; the view is removed from the
                // container on the main thread.
                if (!overlays.contains(weakOverlay)) {
                    return;
                }

                overlays.remove(weakOverlay);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView((View) overlay);
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public void destroy() {
        // Clearing active turns scheduleUpdate into a no-op, and quitting the looper discards
        // queued work. Views already in the container stay there.
        active = false;
        try {
            workerThread.quit();
        } catch (Exception ex) {
        }
    }

    @Override
    public int removeAll() {
        // Unlike add and remove, this does not call checkContainer. Entries whose cell was
        // collected are skipped and stay in the list until the update task prunes them.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (overlays.size() == 0) {
                    return;
                }
                Iterator<WeakReference<OverlayCell>> it = overlays.iterator();
                while (it.hasNext()) {
                    WeakReference<OverlayCell> weakOverlay = it.next();
                    final OverlayCell overlay = weakOverlay.get();
                    if (overlay == null) {
                        continue;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (overlay instanceof View) {
                                container.removeView((View) overlay);
                            }
                        }
                    });
                    it.remove();
                }
            }
        });
        return 0;
    }

    @Override
    public int hideOverlay(final OverlayCell overlay) {
        if (overlay == null) {
            return -1;
        }
        if (!(overlay instanceof View)) {
            return -1;
        }
        // The list is not changed. The update task turns only INVISIBLE views visible, so a GONE
        // view stays hidden while its floor matches. A floor mismatch, however, sets it INVISIBLE,
        // and a later update on a matching floor shows it again.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> weakOverlay = createWeakRef(overlay);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (overlay instanceof View) {
                            ((View) overlay).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the worker thread if the controller is collected without destroy having been
        // called.
        destroy();
    }

    /**
     * 更新任务
     * <p>
     * Runnable for updating overlays location and visibility.
     */
    private static class OverlayUpdateTask implements Runnable {
        private WeakReference<MapOverlayController> owner;

        private OverlayUpdateTask(MapOverlayController owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            // Ends quietly once the controller has been collected.
            if (owner == null || owner.get() == null) {
                return;
            }

            final MapOverlayController controller = owner.get();
            if (controller.container == null) {
                return;
            }

            if (controller.mapView == null) {
                return;
            }

            if (controller.containerBounds == null) {
                controller.containerBounds = new Rect(controller.container.getLeft(), controller.container.getTop(), controller.container.getRight(), controller.container.getBottom());
            }

            // Runs on the worker thread. Entries whose cell was collected or has no coordinate are
            // dropped from the list, but their views are not removed from the container.
            Iterator<WeakReference<OverlayCell>> it = controller.overlays.iterator();
            while (it.hasNext()) {
                WeakReference<OverlayCell> weakOverlay = it.next();
                final OverlayCell overlay = weakOverlay.get();
                if (overlay == null) {
                    it.remove();
                    continue;
                }
                Coordinate coordinate = overlay.getGeoCoordinate();
                if (coordinate == null) {
                    it.remove();
                    continue;
                }

                // Cells with no floor, or on a floor other than the map's current one, are hidden
                // with INVISIBLE and not positioned. The cast here comes before the instanceof
                // check below; entries can only be Views because addOverlay rejects everything
                // else.
                if (StringUtils.isEmpty(overlay.getFloorId()) || !StringUtils.isEqual(controller.mapView.getCurrentFloorId(), overlay.getFloorId())) {
                    final View v = (View) overlay;
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
                    continue;
                }

                // When the conversion fails, the view keeps its last position and visibility.
                final Coordinate screenCoordinate = controller.mapView.worldCoordinate2ScreenCoordinate(coordinate);
                if (screenCoordinate == null) {
                    continue;
                }

                if (!(overlay instanceof View)) {
                    continue;
                }

                ((View) overlay).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only INVISIBLE, which the floor check sets, is undone; GONE set by
                        // hideOverlay is kept.
                        if (((View) overlay).getVisibility() == View.INVISIBLE) {
                            ((View) overlay).setVisibility(View.VISIBLE);
                        }
                        overlay.position(new double[]{screenCoordinate.x, screenCoordinate.y});
                    }
                });
            }
        }
    }
}
