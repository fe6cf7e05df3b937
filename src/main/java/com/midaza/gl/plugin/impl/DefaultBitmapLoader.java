/*
 * Implements IBitmapLoader on top of Glide. Each URL, path or resource load posts a Runnable to a
 * main-thread Handler, and that Runnable starts a Glide bitmap request. The request target
 * forwards the bitmap to the CallBack, or on failure an IllegalArgumentException naming the
 * source. Text-only bitmaps come synchronously from a BitmapCache instead. Lifecycle methods
 * pause, resume or destroy the shared RequestManager and clear Glide's memory cache. onDestroy
 * sets the cache to null, so loadWithText and cancelAll must not be called after it.
 */
package com.midaza.gl.plugin.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.midaza.gl.cache.BitmapCache;
import com.midaza.gl.cache.CacheKey;
import com.midaza.gl.cache.TextOption;
import com.midaza.gl.plugin.IBitmapLoader;
import com.midaza.gl.plugin.glidetext.TextBitmapTransformation;

public class DefaultBitmapLoader implements IBitmapLoader {

    /**
     * Used only to reach the Glide singleton in onDestroy and onLowMemory.
     */
    private final Context context;
    private BitmapCache cache;
    private RequestManager requestManager;
    /**
     * Glide's into() must run on the main thread, so posting here lets callers load from any
     * thread. As a result, Glide starts each request on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DefaultBitmapLoader(Context context) {
        this.context = context;
        cache = new BitmapCache(context, 3000);
        // Binding to the application context ties requests to the application's lifetime rather
        // than to one Activity or Fragment.
        requestManager = Glide.with(context.getApplicationContext());
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void cancelAll() {
        // A null token removes every Runnable still queued. Requests that have already started in
        // Glide are not cancelled by this call.
        handler.removeCallbacksAndMessages(null);
        cache.evictAll();
    }

    @Override
    public void loadIconText(final TextOption option, final String url, final boolean clip, final int width, final int height, final CallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // The target's width and height set the decode size. TextBitmapTransformation
                // receives the clip flag and the text option to compose the final bitmap.
                requestManager
                        .asBitmap()
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new TextBitmapTransformation(clip, option)))
                        .into(new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onLoadSuccess(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // The failure drawable is dropped; only an exception carrying the
                                // URL reaches the callback.
                                callback.onLoadError(new IllegalArgumentException("Glide load error:" + url));
                            }
                        });
            }
        });
    }

    @Override
    public void loadIconTextFromFile(TextOption textOption, String filePath, boolean clip, int width, int height, CallBack callBack) {
        // A local file path goes through the same Glide pipeline as a URL, because load() accepts
        // both as strings.
        this.loadIconText(textOption, filePath, clip, width, height, callBack);
    }

    @Override
    public void loadWithPath(final String path, final CallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // The no-argument SimpleTarget requests the bitmap at its original size, unlike
                // the sized loads above and below.
                requestManager
                        .asBitmap()
                        .load(path)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onLoadSuccess(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                callback.onLoadError(new IllegalArgumentException("Glide load error:" + path));
                            }
                        });
            }
        });

    }

    @Override
    public void loadWithResource(final int resId, final CallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                requestManager
                        .asBitmap()
                        .load(resId)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onLoadSuccess(resource);
                            }


                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // The message carries the numeric resource id, not its name.
                                callback.onLoadError(new IllegalArgumentException("Glide load error:" + resId));
                            }
                        });
            }
        });
    }

    @Override
    public void loadWithText(final TextOption option, final CallBack callback) {
        // Runs on the caller's thread without posting. The key combines the text with the whole
        // option, so the same text with a different option is a separate entry. Whatever cache.get
        // returns, null included, is passed to onLoadSuccess.
        Bitmap bitmap = cache.get(new CacheKey(option.text, CacheKey.SourceType.TEXT, null, option));
        callback.onLoadSuccess(bitmap);
    }

    @Override
    public void loadWithUrl(final String url, final int width, final int height, final CallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                requestManager
                        .asBitmap()
                        .apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888))
                        .load(url)
                        .into(new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onLoadSuccess(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                callback.onLoadError(new IllegalArgumentException("Glide load error:" + url));
                            }
                        });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dropping the cache reference first means the cache goes away even if the steps below
        // throw.
        cache = null;
        Glide.get(context).clearMemory(); // 清除内存缓存
        // Any exception from destroying the RequestManager is swallowed so that onDestroy always
        // returns normally.
        try {
            requestManager.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        // Only Glide's memory cache is cleared; the BitmapCache and any running requests are left
        // untouched.
        Glide.get(context).clearMemory();  // 清除内存缓存
    }

    @Override
    public void onPause() {
        // Paused requests stay queued in the RequestManager until onResume resumes them.
        requestManager.pauseRequests();
    }

    @Override
    public void onResume() {
        requestManager.resumeRequests();
    }

}
