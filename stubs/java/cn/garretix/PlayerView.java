/*
 * Stand-in for the AR engine's cn.garretix.PlayerView (engine SDK with native renderer and camera,
 * not served). A plain View that loads the engine stand-in library, keeps the packages it was asked
 * to load (a load finishes once the package file is there), owns the view's RouteCenter (the tree's
 * own class) and runs its message dispatch on the main thread where the engine would run it each
 * frame. It draws nothing; snapShot hands back what the View itself draws.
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
import java.util.HashSet;
import java.util.Set;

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
    private final Set<String> packages = new HashSet<>();
    private final RouteCenter routeCenter;
    private Object fileSystem;

    public PlayerView(Context context) {
        super(context);
        routeCenter = new RouteCenter(this);
        routeCenter.initialize();
    }

    public void setFileSystem(Object fileSystem) {
        this.fileSystem = fileSystem;
    }

    public void loadPackage(final String path, final OnLoadPackageFinish onFinish) {
        if (path == null || !new File(path).isFile()) {
            Log.e(TAG, "package not found: " + path);
            return;
        }
        packages.add(path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFinish.onFinish();
            }
        });
    }

    public void unloadPackage(String path) {
        packages.remove(path);
    }

    /** The stand-in renders nothing, so there is no render loop to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void dispose() {
        packages.clear();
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

    /** Where the engine dispatches queued messages on its next frame. */
    void requestDispatch() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                routeCenter.dispatchMessages();
            }
        });
    }
}
