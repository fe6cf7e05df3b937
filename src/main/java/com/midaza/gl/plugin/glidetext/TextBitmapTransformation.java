/*
 * Turns a loaded image into a text label for Glide. When drawOnBitmap is set, the loaded image is
 * kept as an icon to the left of the text. transform copies the TextOption settings into a
 * TextBitmapBuilder and returns what build() produces. cacheKey joins the flag and the option's
 * string form, so the key changes when either one changes.
 */
package com.midaza.gl.plugin.glidetext;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.midaza.gl.cache.TextOption;
import com.midaza.gl.utils.TextBitmapBuilder;

public class TextBitmapTransformation extends BaseBitmapTransformation {
    private boolean drawOnBitmap = false;
    private TextOption textOption;

    public TextBitmapTransformation(boolean drawOnBitmap, TextOption option) {
        this.textOption = option;
        this.drawOnBitmap = drawOnBitmap;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        // With no option, the input bitmap is returned unchanged and no text is drawn.
        if (textOption == null) {
            return toTransform;
        }
        TextBitmapBuilder builder = new TextBitmapBuilder(textOption.text);
        if (textOption.enableOutLine) {
            builder.enableOutline()
                            .setOutlineColor(textOption.outLineColor)
                            .setOutlineWidth(textOption.outLineWidth * 2.0F);
        }
        // Text size and outline width are both doubled before drawing, so a textSize of 12 is
        // drawn at 24 pixels.
        builder.setTextSize(textOption.textSize * 2.0F);
        builder.setTextColor(textOption.textColor);
        builder.setBackgroundColor(textOption.backGroundColor);

        // setIconBitmap ignores a null or recycled bitmap, and then only the text is drawn.
        if (drawOnBitmap) {
            builder.setIconBitmap(toTransform);
        }
        return builder.build();
    }

    @Override
    public String cacheKey() {
        return "GlideTextTransitionOptions" + this.drawOnBitmap + textOption.toString();
    }
}
