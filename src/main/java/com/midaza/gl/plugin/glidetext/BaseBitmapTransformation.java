/*
 * Adapts Glide's Transformation<Bitmap> so that subclasses only write a pool-aware transform. The
 * final transform checks the sizes, resolves SIZE_ORIGINAL, takes Glide's shared BitmapPool and
 * wraps the result. cacheKey alone drives updateDiskCacheKey, equals and hashCode, so two
 * instances with the same key count as the same transformation in Glide's caches.
 */
package com.midaza.gl.plugin.glidetext;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide bitmap transformation whose transform also gets the Context, and whose cache key is a
 * string (cacheKey).
 */
public abstract class BaseBitmapTransformation implements Transformation<Bitmap> {

    @NonNull
    @Override
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource,
                                            int outWidth, int outHeight) {
        // isValidDimensions accepts positive sizes or Target.SIZE_ORIGINAL, so a zero or negative
        // size fails here before any pool work.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // SIZE_ORIGINAL is replaced by the source bitmap's own size, so subclasses always receive
        // real pixel sizes. A 200x100 source requested at original size is transformed at 200x100.
        int targetWidth = outWidth == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transform(context, bitmapPool, toTransform, targetWidth, targetHeight);
        // When the subclass returns the very bitmap it was given, the original resource is handed
        // back unchanged. Otherwise the new bitmap is wrapped with the pool, so it goes back to
        // the pool when Glide releases it.
        if (toTransform.equals(transformed)) {
            return resource;
        }
        return BitmapResource.obtain(transformed, bitmapPool);
    }

    protected abstract Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
                                        @NonNull Bitmap toTransform, int outWidth, int outHeight);

    /**
     * Equal settings must give equal keys, because this string is both the disk cache key and the
     * basis of equality.
     */
    public abstract String cacheKey();

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseBitmapTransformation
                && cacheKey().equals(((BaseBitmapTransformation) o).cacheKey());
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
