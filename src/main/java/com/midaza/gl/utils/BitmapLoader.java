/*
 * Decodes bitmaps from the app's assets or from a file path, and returns null when the asset can't
 * be opened or the file doesn't exist.
 */
package com.midaza.gl.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * 从 assets 目录下加载对应名称的图片
     * @param context
     * @param fileName
     * @return
     */
    public static Bitmap loadAssetBitmap(Context context,String fileName){
        Bitmap bitmap = null;
        AssetManager assetManager = context.getResources().getAssets();
        try{
            InputStream is = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }catch (IOException e){
            // An IOException from open or from close gives null, even when decoding had already
            // succeeded.
            return null;
        }
        return bitmap;
    }

    public static Bitmap loadFileBitmap(String filePath){
        // A null path and a missing file both return null; decodeFile also returns null when the
        // data can't be decoded.
        if(filePath == null){
            return null;
        }else{
            File file = new File(filePath);
            if(!file.exists()){
                return null;
            }else{
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                return bitmap;
            }
        }
    }
}
