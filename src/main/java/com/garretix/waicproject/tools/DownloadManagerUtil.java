/*
 * Runs in two steps. download enqueues the APK and registers a completion receiver, which matches
 * its own id, unregisters and hands the saved file to Tools.installApk. getTestApkName names the
 * file for the version given at construction, and clearCurrentTask cancels a download by id.
 */
package com.garretix.waicproject.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads a new version of the app with the system DownloadManager into the app's external
 * download folder, and opens the installer when that download completes.
 */
public class DownloadManagerUtil {
    private final Context context;
    /**
     * Used only by getTestApkName; download names its file from its own ver.
     */
    private final int version;
    private final DownloadManager downloadManager;

    public DownloadManagerUtil(Context context, int version) {
        // The application context keeps the receiver registered in download independent of the
        // calling screen.
        this.context = context.getApplicationContext();
        this.version = version;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public String getTestApkName() {
        return apkName(version);
    }

    public String getApkDownPath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
    }

    public void clearCurrentTask(long downloadId) {
        downloadManager.remove(downloadId);
    }

    /** Starts the download and returns its id. */
    public long download(String url, String title, String desc, int ver) {
        final String name = apkName(ver);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // This is the folder getApkDownPath returns, so the receiver can rebuild the full path
        // from name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        final long id = downloadManager.enqueue(request);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The broadcast fires for every finished system download, so the id check keeps
                // other downloads from opening the installer.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    // Unregistering first means the receiver acts only once.
                    c.unregisterReceiver(this);
                    Tools.installApk(c, getApkDownPath(c) + name);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return id;
    }

    /**
     * Example: version 12 gives waic_12.apk.
     */
    private static String apkName(int version) {
        return "waic_" + version + ".apk";
    }
}
