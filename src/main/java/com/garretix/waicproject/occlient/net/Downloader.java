/*
 * Maps content and target ids to file paths under OCUtil's support directory. Downloads go to the
 * SDK's DownloadManager2, with the app's callback wrapped in the SDK's callback type. An asset
 * file's path is assetsFullPath, then /, then the id.
 */
package com.garretix.waicproject.occlient.net;

import com.garretix.waicproject.occlient.OCUtil;

import cn.garretix.navi.occlient.net.DownloadManager2;

/**
 * Where the cloud client keeps its files (asset library files and target images under OCUtil's
 * support directory) and how it fetches them: the AR SDK's DownloadManager2 does the download.
 */
public class Downloader {

    /**
     * No separator is added here, so the folder lies inside the support directory only when that
     * path ends with one; with "/s/" this gives "/s/assets".
     */
    public static String assetsFullPath() {
        return OCUtil.getInstent().getSupportDirectory() + "assets";
    }

    public static String targetsFullPath() {
        return OCUtil.getInstent().getSupportDirectory() + "targets";
    }

    public static String fullPathForAssetFile(String contentId) {
        return assetsFullPath() + "/" + contentId;
    }

    public static String fullPathForTargetFile(String targetId) {
        return targetsFullPath() + "/" + targetId;
    }

    /** Saves url at dst and reports dst; without overwrite a file already there is reported as it is. */
    public static void download(String url, String dst, boolean overwrite, final AsyncCallback<String> callback) {
        // Each SDK event goes straight to the caller's callback, with no thread switch here.
        DownloadManager2.download(url, dst, overwrite, new cn.garretix.navi.occlient.net.AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                callback.onSuccess(path);
            }

            @Override
            public void onFail(Throwable error) {
                callback.onFail(error);
            }

            @Override
            public void onProgress(String url, float progress) {
                callback.onProgress(url, progress);
            }
        });
    }
}
