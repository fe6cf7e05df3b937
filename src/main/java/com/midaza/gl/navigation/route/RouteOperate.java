/*
 * Forms the base of route operations: it validates navigation and planning inputs and delivers
 * results and errors to one Listener. The notify methods and reportError post to a main-looper
 * Handler, so those listener calls run on the main thread. Validation errors instead reach the
 * listener synchronously, on the caller's thread. release clears the listener and any pending
 * posts and drops the handler, so the posting methods must not be called after it.
 */
package com.midaza.gl.navigation.route;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOperate {
    /**
     * Used as the log tag by validation and reportError; subclasses can reassign it.
     */
    protected String tag = "BaseRouteOperate";
    /**
     * While null, results and errors are dropped without notice.
     */
    private Listener listener = null;
    /**
     * Bound to the main looper, so posted Runnables run on the main thread whichever thread
     * created this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * getIndexes returns this same list, not a copy, so callers share it with subclasses.
     */
    protected ArrayList<Integer> indexes = new ArrayList<>();

    /**
     * Validates the location inputs. Returns true if valid;
     * otherwise forwards a parameter-validation NavigateException to the listener.
     * The error is reported synchronously (not wrapped in a Handler post).
     */
    private boolean validateInputs(double fromLat, double fromLng,
                                   String fromFloor, double toLat, double toLng, String toFloor) {
        // Only the floors are checked, fromFloor first; when both are empty, only FROM_FLOOR_ERROR
        // is reported.
        NavigateException exception = null;
        if (TextUtils.isEmpty(fromFloor)) {
            exception = new NavigateException(NavigateException.FROM_FLOOR_ERROR);
        } else if (TextUtils.isEmpty(toFloor)) {
            exception = new NavigateException(NavigateException.TO_FLOOR_ERROR);
        }
        if (null == exception) {
            return true;
        }
        Log.w(tag, exception.getMsg());
        if (null != listener) {
            listener.onError(exception);
        }
        return false;
    }

    private boolean validateCoordInputs(Coordinate from, String fromFloor,
                                        List<Coordinate> tos, String toFloor) {
        // Checks run in the order fromFloor, toFloor, from, tos, and only the first failure is
        // reported.
        NavigateException exception = null;
        if (TextUtils.isEmpty(fromFloor)) {
            exception = new NavigateException(NavigateException.FROM_FLOOR_ERROR);
        } else if (TextUtils.isEmpty(toFloor)) {
            exception = new NavigateException(NavigateException.TO_FLOOR_ERROR);
        } else if (null == from) {
            exception = new NavigateException(NavigateException.FROM_COORDINATE_ERROR);
        } else if (null == tos || tos.isEmpty()) {
            exception = new NavigateException(NavigateException.TO_COORDINATE_ERROR);
        }
        if (null == exception) {
            return true;
        }
        Log.w(tag, exception.getMsg());
        if (null != listener) {
            listener.onError(exception);
        }
        return false;
    }

    /**
     * Maps a value to a 5-unit bucket index; non-negative values start at 1.
     */
    protected int toIndex(double co) {
        // Buckets are 5 wide: 0 and 4.9 give 1, 5 gives 2, 12 gives floor(2.4)+1 = 3, -3 gives
        // ceil(-0.6) = 0, -7 gives ceil(-1.4) = -1; index 0 comes only from values in (-5, 0).
        return co >= 0 ? (int) Math.floor(co / 5) + 1 : (int) Math.ceil(co / 5);
    }

    public void navigateByLocation(double fromLon,
                                   double fromLat, String fromFloor, double toLon, double toLat, String toFloor) {
        // The base body only validates; on failure the listener has already been told.
        if (!validateInputs(fromLon, fromLat, fromFloor, toLon, toLat, toFloor)) {
            return;
        }
    }

    protected void reportError(int code) {
        // Unlike validation errors, this one is posted; the listener is read when the Runnable
        // runs, so one cleared before then receives nothing.
        final NavigateException exception = new NavigateException(code);
        Log.w(tag, exception.getMsg());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onError(exception);
                }
            }
        });
    }

    public void navigateByCoordinates(Coordinate from,
                                      String fromFloor, List<Coordinate> tos, String toFloor) {
        if (!validateCoordInputs(from, fromFloor, tos, toFloor)) {
            return;
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onFeature(Feature feature) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The list is handed over by reference, so changes made to it before the post runs are what
     * the listener sees.
     */
    protected void notifyFeatures(final ArrayList<Feature> features) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onFeatures(features);
                }
            }
        });
    }

    protected void notifyParts(final List<PartInfo> parts) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onParts(parts);
                }
            }
        });
    }

    /**
     * The base reports availability unconditionally.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * The order is listener first, then pending posts, then the handler; afterwards every posting
     * method would dereference a null handler.
     */
    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void planByCoordinates(Coordinate from, String fromFloor,
                                  List<Coordinate> tos, String toFloor) {
        // Uses the same validation as navigateByCoordinates.
        if (!validateCoordInputs(from, fromFloor, tos, toFloor)) {
            return;
        }
    }

    /**
     * Route-specific counterpart of notifyFeatures, with the same posting and listener rules.
     */
    protected void notifyRouteFeatures(final ArrayList<Feature> features) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onRouteFeatures(features);
                }
            }
        });
    }

    /**
     * Route-specific counterpart of notifyParts.
     */
    protected void notifyRouteParts(final List<PartInfo> parts) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onRouteParts(parts);
                }
            }
        });
    }

    public ArrayList<Integer> getIndexes() {
        return indexes;
    }

    /**
     * All of its callbacks except validation errors arrive on the main thread.
     */
    public interface Listener {
        void onFeatures(ArrayList<Feature> features);

        void onParts(List<PartInfo> parts);

        void onRouteFeatures(ArrayList<Feature> features);

        void onRouteParts(List<PartInfo> parts);

        void onError(NavigateException e);
    }
}
