/*
 * Wraps a player view for one activity. The constructor initializes the player engine with the
 * activity and key, builds a user file system rooted at the directory from OCUtil, and gives it to
 * a new PlayerView. Callers forward lifecycle calls, load packages and take snapshots through the
 * wrapper, and dispose releases the view. A static running flag is shared by all instances.
 */
package com.garretix.waicproject.view.weight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garretix.PlayerView;
import cn.garretix.engine.GarreTixPlayer;

import com.garretix.waicproject.occlient.OCUtil;
import com.garretix.waicproject.occlient.UserFileSystem;
import com.garretix.waicproject.tools.LogUtile;

public class SamplePlayerViewWrapper {
    private static boolean sIsRunning;
    /**
     * Every read and write of sIsRunning synchronizes on this one lock, so a value set on one
     * thread is seen by readers on others.
     */
    private static Object sIsRunningLock = new Object();
    private PlayerView mPlayerView = null;
    private Activity mOwnerActivity = null;
    private UserFileSystem mFileSystem = null;
    private final String GARRETIX_SDK_KEY = "YOUR_GARRETIX_SDK_KEY";

    public SamplePlayerViewWrapper(Activity activity) {
        this.mOwnerActivity = activity;
        GarreTixPlayer.initialize(mOwnerActivity, GARRETIX_SDK_KEY);
        this.mFileSystem = new UserFileSystem();
        // The file system gets its root directory before the PlayerView is created and handed this
        // file system.
        this.mFileSystem.setUserRootDir(OCUtil.getInstent().getUserDirectoryPath());
        this.mPlayerView = new PlayerView(activity);
        this.mPlayerView.setFileSystem(this.mFileSystem);
    }

    // Running flag shared by all instances, guarded by a static lock
    public static void setRunning(boolean running) {
        synchronized(sIsRunningLock) {
            sIsRunning = running;
        }
    }
    public static boolean getRunning() {
        synchronized(sIsRunningLock) {
            return sIsRunning;
        }
    }

    public PlayerView getPlayerView() {
        return this.mPlayerView;
    }

    public void dispose() {
        if (this.mPlayerView != null) {
            this.mPlayerView.dispose();
            // Nulling the field makes later loadPackage and snapshot calls return without doing
            // anything.
            this.mPlayerView = null;
        }
    }

    public void clearCache() {
        if (this.mFileSystem != null) {
            this.mFileSystem.clearCache();
        }
    }

    public void loadPackage(String path, PlayerView.OnLoadPackageFinish loadPackageFinish) {
        if (this.mPlayerView != null) {
            this.mPlayerView.loadPackage(path, loadPackageFinish);
        }
    }

    public void onResume() {
        this.mPlayerView.onResume();
    }

    public void onPause() {
        this.mPlayerView.onPause();
    }

    public void snapshot(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (this.mPlayerView == null) {
            return;
        }
        this.mPlayerView.snapShot(new PlayerView.AsyncCallback<Bitmap>() {
            public void onSuccess(final Bitmap result) {
                // The bitmap arrives through an asynchronous callback, so the image view is
                // updated on the activity's UI thread.
                mOwnerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(result);
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        // LayoutParams sizes are in pixels, so the preview is set to 100 by 100
                        // pixels whatever the screen density.
                        lp.width = 100;
                        lp.height = 100;
                    }
                });
                // Runs on the callback's thread right after posting, so this log can appear before
                // the image is shown.
                LogUtile.d("GarreTix", "snapshot " + result.toString());
            }
            public void onFail(Throwable e) {
                LogUtile.d("GarreTix", "snapshot " + e.toString());
            }
        });
    }
}
