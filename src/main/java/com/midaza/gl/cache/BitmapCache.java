/*
 * Keeps decoded bitmaps in an LruCache keyed by CacheKey. A get that misses calls create, which
 * picks a loader by the key's source type: a file load, an asset load, a resource decode or a text
 * render. Any bitmap that leaves the cache is recycled. Since sizeOf is not overridden here,
 * maxSize counts entries rather than bytes.
 */
package com.midaza.gl.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.midaza.gl.utils.BitmapLoader;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.TextBitmapBuilder;

/**
 * cache bitmap
 */
public class BitmapCache extends LruCache<CacheKey,Bitmap> {

    /**
     * Only asset and resource loads use the context; file and text keys never touch it.
     */
    private Context context;

    public BitmapCache(Context context, int maxSize) {
        super(maxSize);
        this.context = context;
    }

    private Bitmap renderText(TextOption option){
        if(option == null){
            return null;
        }
        TextBitmapBuilder builder = new TextBitmapBuilder(option.text);

        if(option.enableOutLine){
            builder.enableOutline().setOutlineColor(option.outLineColor).setOutlineWidth(2 * option.outLineWidth);
        }
        // Text size and outline width are doubled before building, so a textSize of 12 renders at
        // 24 and an outline width of 1.5 at 3.
        builder.setTextSize(2 * option.textSize);
        builder.setTextColor(option.textColor);
        builder.setBackgroundColor(option.backGroundColor);
        if(option.iconProvide != null){
            builder.setIconBitmap(option.iconProvide.provideBitmap());
        }
        return builder.build();
    }

    protected Bitmap loadBitmap(CacheKey key) {
        Logger2.logDebug("BitmapCache create..");
        if (key == null) {
            return null;
        }
        switch (key.type) {
            case FILE:
                return BitmapLoader.loadFileBitmap(key.source);
            case TEXT:
                return renderText(key.getTextOption());
            case ASSETS:
                return BitmapLoader.loadAssetBitmap(context,key.source);
            case RESOURCE:
                // Resource keys carry the resource id in index rather than in source.
                return BitmapFactory.decodeResource(context.getResources(),key.index);
        }
        return null;
    }

    protected void recycleEntry(boolean evicted, CacheKey key, Bitmap oldValue, Bitmap newValue){
        super.entryRemoved(evicted,key,oldValue,newValue);
        // This runs on eviction and also when put replaces a value or remove drops one, so no
        // caller may keep drawing a bitmap after it leaves the cache.
        oldValue.recycle();
    }

    @Override
    protected Bitmap create(CacheKey key) {
        return loadBitmap(key);
    }

    @Override
    protected void entryRemoved(boolean evicted, CacheKey key, Bitmap oldValue, Bitmap newValue) {
        recycleEntry(evicted,key,oldValue,newValue);
    }

}
