/*
 * Stand-in for the AR engine's cn.garretix.PlayerView (engine SDK with native renderer and camera,
 * not served). A plain View that loads the engine stand-in library, keeps each load it was asked
 * for until the engine runs it (a load finishes once the package file is there), owns the view's
 * RouteCenter (the tree's own class) and runs its message dispatch on the main thread where the
 * engine would run it each frame. The engine works only once GarreTixPlayer.initialize succeeded in
 * this process; it never does (the licence check refuses every key), so no load finishes and no
 * message is dispatched. It draws nothing; snapShot hands back what the View itself draws.
 */
package cn.garretix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PlayerView extends View {
    static {
        System.loadLibrary("garretix");
    }

    public interface OnLoadPackageFinish {
        void onFinish();
    }

    public interface AsyncCallback<T> {
        void onSuccess(T result);

        void onFail(Throwable error);
    }

    private static final String TAG = "GarreTix";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The loads asked for, by package path, waiting for the engine to run them. */
    private final Map<String, OnLoadPackageFinish> loads = new HashMap<>();
    private final RouteCenter routeCenter;

    public PlayerView(Context context) {
        super(context);
        routeCenter = new RouteCenter(this);
        routeCenter.initialize();
    }

    /** The engine stand-in reads packages by their absolute paths, so the file system is not used. */
    public void setFileSystem(Object fileSystem) {
    }

    /** Whether GarreTixPlayer.initialize succeeded in this process (kept by the engine library). */
    private static native boolean nativeInitialized();

    public void loadPackage(final String path, final OnLoadPackageFinish onFinish) {
        if (path == null || !new File(path).isFile()) {
            Log.e(TAG, "package not found: " + path);
            return;
        }
        loads.put(path, onFinish);
        if (!nativeInitialized()) {
            Log.e(TAG, "engine not initialized: " + path + " is not loaded");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loads.remove(path) == onFinish) {
                    onFinish.onFinish();
                }
            }
        });
    }

    public void unloadPackage(String path) {
        loads.remove(path);
    }

    /** The stand-in renders nothing, so there is no render loop to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void dispose() {
        loads.clear();
        routeCenter.clear();
    }

    public void snapShot(AsyncCallback<Bitmap> callback) {
        if (getWidth() == 0 || getHeight() == 0) {
            callback.onFail(new IllegalStateException("view has no size yet"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onSuccess(bitmap);
    }

    RouteCenter getRouteCenter() {
        return routeCenter;
    }

    /** Where the engine dispatches queued messages on its next frame; without it they stay queued. */
    void requestDispatch() {
        if (!nativeInitialized()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                routeCenter.dispatchMessages();
            }
        });
    }
}
