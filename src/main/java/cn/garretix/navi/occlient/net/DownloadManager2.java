/*
 * Fetches a URL into a local file on a background thread and reports progress, success or failure
 * to an AsyncCallback. download starts a DownloadTask. Its doInBackground either reuses a
 * non-empty file or streams the HTTP body into it, publishing progress as it goes, and stores any
 * exception in the task's error field. onPostExecute then reads that field to choose onFail or
 * onSuccess. The path helpers build locations under OCUtil's support directory, so assets and
 * target images share one root.
 */
package cn.garretix.navi.occlient.net;

import android.os.AsyncTask;
import android.util.Log;

import cn.garretix.navi.occlient.OCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载管理：素材与识别图保存在 OCUtil 的支持目录下；下载在后台执行，回调在主线程。
 */
public class DownloadManager2 {
    private static final String TAG = "GarreTix";

    /**
     * The path helpers only join strings and none of them creates a directory; doInBackground
     * creates the file's parent just before writing.
     */
    public static String assetsPath() {
        return OCUtil.getInstent().getSupportDirectory() + "/assets";
    }

    public static String imagesPath() {
        return OCUtil.getInstent().getSupportDirectory() + "/images";
    }

    public static String getLocalPath(String fileName) {
        return assetsPath() + "/" + fileName;
    }

    public static String imagePathForTarget(String targetId) {
        return imagesPath() + "/" + targetId;
    }

    /**
     * Saves url at localPath and reports localPath. Unless forceIgnoreCache, a non-empty file
     * already at localPath is reported without downloading.
     */
    public static void download(String url, String localPath, boolean forceIgnoreCache, AsyncCallback<String> callback) {
        new DownloadTask(url, localPath, forceIgnoreCache, callback).execute();
    }

    /**
     * The same as download; overwrite says whether a file already at localPath is fetched again.
     */
    @SuppressWarnings("unchecked")
    public static void downloadFile(String url, String localPath, boolean overwrite, AsyncCallback callback) {
        // The raw callback is cast without a check, and its onSuccess receives the local path as a
        // String.
        download(url, localPath, overwrite, (AsyncCallback<String>) callback);
    }

    static final class DownloadTask extends AsyncTask<Void, Float, String> {
        private final String url;
        private final String localPath;
        private final boolean forceIgnoreCache;
        private final AsyncCallback<String> callback;
        /**
         * Set only in doInBackground and read in onPostExecute; when it is non-null the run counts
         * as failed, whatever path was returned.
         */
        private Throwable error;

        DownloadTask(String url, String localPath, boolean forceIgnoreCache, AsyncCallback<String> callback) {
            this.url = url;
            this.localPath = localPath;
            this.forceIgnoreCache = forceIgnoreCache;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            File file = localPath == null ? null : new File(localPath);
            try {
                if (url == null || file == null) {
                    throw new IOException("nothing to download: url " + url + ", path " + localPath);
                }
                // file.length() is 0 both for an empty file and for a file that does not exist, so
                // either case leads to a download.
                if (!forceIgnoreCache && file.length() > 0) {
                    return localPath;
                }
                Log.d(TAG, "download " + url + " -> " + localPath);
                // Proxy.NO_PROXY makes the connection go direct and ignores any system proxy.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
                try {
                    // Any final status other than 200 fails the download.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                    }
                    // This is -1 when the server sends no length, and in that case no progress is
                    // ever published.
                    long total = conn.getContentLengthLong();
                    // mkdirs creates the missing directories of localPath. Its result is not
                    // checked, so a failure here only shows up when FileOutputStream opens the
                    // file.
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Progress is the fraction written so far, from 0 to 1. For
                                // example, with total 16384 the first 8192-byte chunk publishes
                                // 0.5.
                                publishProgress(done / (float) total);
                            }
                        }
                    }
                } finally {
                    // disconnect runs after the streams are closed, and it also runs when the
                    // status check or the reading throws.
                    conn.disconnect();
                }
                return localPath;
            } catch (Exception e) {
                // Deleting the file on any failure stops a partial file from passing the length
                // check as a cached copy next time.
                if (file != null) {
                    file.delete();
                }
                error = e;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            callback.onProgress(url, values[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            if (error != null) {
                callback.onFail(error);
            } else {
                callback.onSuccess(path);
            }
        }
    }
}
