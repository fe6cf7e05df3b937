/*
 * Turns bitmap requests into map textures. Each request asks the IBitmapLoader for a bitmap (text
 * only, icon with text, or from a URL). On success it posts BitmapTexture creation to the map's
 * render thread, where GL calls are valid, and hands the texture to Callback2.onLoaded there. Load
 * errors go straight to Callback2.onError on whatever thread the loader reports them, without a
 * render-thread post. A failed icon-with-text request falls back to a text-only request.
 */
package com.midaza.gl.texture;

import android.content.Context;
import android.graphics.Bitmap;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.cache.TextOption;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.plugin.IBitmapLoader;

/**
 * GLThread请求Bitmap的类
 */

public final class BitmapRequester {

    /**
     * Receives every load; it is the only state this class keeps.
     */
    private IBitmapLoader loader;

    /**
     * The context is not stored; only the loader is kept.
     */
    public BitmapRequester(Context context, IBitmapLoader loader) {
        this.loader = loader;
    }


    public void requestText(final AbstractMapView mapView, final Coordinate anchor, final TextOption option, final Callback2 callback, final float anchorX, final float anchorY) {
        loader.loadWithText(option, new IBitmapLoader.CallBack() {

            @Override
            public void onLoadSuccess(final Bitmap bitmap) {
                // BitmapTexture.create uploads to GL, so it must run on the render thread rather
                // than the loader's callback thread.
                mapView.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // Text bitmaps are created at scale 0.5, so a 200×80 px bitmap yields a
                        // quad sized as if it were 100×40.
                        BitmapTexture texture = BitmapTexture.create(mapView, anchor, bitmap, 0.5f, anchorX, anchorY);
                        callback.onLoaded(texture);
                    }
                });
            }

            @Override
            public void onLoadError(final Exception exception) {
                callback.onError(exception);
            }
        });
    }

    public void requestIconText(final AbstractMapView mapView, final Coordinate anchor, String url, int width, int height, boolean needWrite, final TextOption option, final Callback2 callback, final float anchorX, final float anchorY) {

        // With no TextOption this becomes a plain URL icon request at the given size, and both
        // dimensions must be positive, otherwise the caller gets an IllegalArgumentException
        // through onError and the loader is never called.
        if (option == null) {//TextOption参数为空时，只按url加载图标
            if (width > 0 && height > 0) {
                requestUrlBitmap(mapView, url, width, height, anchor, callback, anchorX, anchorY);
            } else {
                callback.onError(new IllegalArgumentException("icon width or height is less than zero."));
            }
            return;
        }
        if (width > 0 && height > 0) {
            // The loader is asked for twice the size, and create later scales by 0.5, so a 40×30
            // request loads at 80×60 and ends up sized as 40×30.
            loader.loadIconText(option, url, needWrite, (int) (width * 2.f), (int) (height * 2.f), new IBitmapLoader.CallBack() {

                @Override
                public void onLoadSuccess(final Bitmap bitmap) {
                    mapView.runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapTexture texture = BitmapTexture.create(mapView, anchor, bitmap, 0.5f, anchorX, anchorY);
                            callback.onLoaded(texture);
                        }
                    });
                }

                @Override
                public void onLoadError(final Exception exception) {
                    // A failed icon load is not reported; it is retried as text only, so the
                    // caller sees either a text texture or the error from that second attempt.
                    requestText(mapView, anchor, option, callback, anchorX, anchorY);
                }
            });

        } else {
            // Non-positive icon dimensions skip the icon entirely and load only the text.
            requestText(mapView, anchor, option, callback, anchorX, anchorY);
        }
    }

    public void requestUrlBitmap(final AbstractMapView mapView, String url, int width, int height, final Coordinate anchor, final Callback2 callback, final float anchorX, final float anchorY) {
        loader.loadWithUrl(url, width, height, new IBitmapLoader.CallBack() {

            @Override
            public void onLoadSuccess(final Bitmap bitmap) {
                mapView.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // URL bitmaps use scale 1, because they were requested at the final size.
                        BitmapTexture texture = BitmapTexture.create(mapView, anchor, bitmap, 1f, anchorX, anchorY);
                        callback.onLoaded(texture);
                    }
                });
            }

            @Override
            public void onLoadError(final Exception exception) {
                callback.onError(exception);
            }

        });

    }

    /**
     * BitmapRequester的结果回调
     */
    public interface Callback2 {
        /**
         * 纹理创建完成的回调
         */
        void onLoaded(Texture texture);

        /**
         * 异常回调方法
         */
        void onError(Throwable throwable);

    }
}
