/*
 * Sets up the GarreTix AR player for an activity and forwards package loading and lifecycle calls
 * to its PlayerView. The constructor loads the ARCore native libraries and initializes the SDK
 * with a license key. On success it builds a UserFileSystem rooted at the OC client storage
 * directory and a PlayerView that uses it. If initialization fails it shows a toast and leaves the
 * view null, and the null checks make loadPackage, onResume and onPause do nothing. dispose
 * releases the view and clears the activity reference.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.ar;

import android.app.Activity;

import cn.garretix.PlayerView;
import cn.garretix.engine.GarreTixPlayer;
import cn.garretix.navi.occlient.OCUtil;

import com.garretix.waicproject.R;

import java.lang.ref.WeakReference;

import navigation.easyar.cn.arnavigationapp_android.common.util.ToastUtil;
import navigation.easyar.cn.arnavigationapp_android.common.util.ar.UserFileSystem;

public class SamplePlayerViewWrapper {
    private PlayerView mPlayerView = null;

    /**
     * Held weakly so the wrapper does not keep the activity alive.
     */
    private WeakReference<Activity> mOwnerActivity = null;
    private UserFileSystem mFileSystem = null;

    public SamplePlayerViewWrapper(Activity oowner) {
        mOwnerActivity = new WeakReference<Activity>(oowner);

        // Both libraries are loaded before GarreTixPlayer.initialize, so they are present when it
        // runs.
        System.loadLibrary("arcore_sdk_c");
        System.loadLibrary("arcore_sdk_jni");
        if (GarreTixPlayer.initialize(oowner, "YOUR_GARRETIX_LICENSE_KEY")) {
            ;
        } else {
            ToastUtil.centerToast(mOwnerActivity.get(), mOwnerActivity.get().getString(R.string.sdkinitfailed));
            return;
        }
        mFileSystem = new UserFileSystem();
        // The directory is set first so getStorageDirectory returns this path as the file system
        // root.
        OCUtil.getInstent().setStorageDirectory("/sdcard/garretix3d/occlient");
        mFileSystem.setUserRootDir(OCUtil.getInstent().getStorageDirectory());
        mPlayerView = new PlayerView(mOwnerActivity.get());
        mPlayerView.setFileSystem(mFileSystem);

    }
    public PlayerView getPlayerView() { return mPlayerView; }

    public void dispose() {
        if (mPlayerView != null) {
            mPlayerView.dispose();
            mPlayerView = null;
        }

        mOwnerActivity.clear();
    }

    public void loadPackage(String uri, PlayerView.OnLoadPackageFinish onLoadPackageFinish) {
        if (mPlayerView != null)
            mPlayerView.loadPackage(uri, onLoadPackageFinish);
    }

    public  void onResume(){
        if (mPlayerView != null)
            mPlayerView.onResume();
    }
    public  void onPause(){
        if (mPlayerView != null)
            mPlayerView.onPause();
    }

    /**
     * This calls the view without a null check, so it needs a successful initialization and no
     * earlier dispose.
     */
    public void unloadCurrentSubEZP(String s) {
        mPlayerView.unloadPackage(s);
    }
}
