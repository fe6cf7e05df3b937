/*
 * Renders one line of text into an ARGB_4444 bitmap, with an optional outline and an optional icon
 * before the text. The setters store settings and return this, so calls can be chained. build()
 * checks the text and calls drawText for a bitmap sized from the paint's text bounds. If an icon
 * was set, build() places the icon on the left and the text on the right, both centred vertically.
 * The Paint is shared: setOutlineWidth writes the stroke width into it, and drawText reads that
 * width back to pad the bitmap.
 */
package com.midaza.gl.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

public class TextBitmapBuilder
{
    private boolean outlineEnabled;
    private Paint paint = new Paint();
    private Bitmap iconBitmap;

    private String text = null;
    /**
     * 0 is fully transparent, so by default the background is clear; text defaults to opaque black
     * and the outline to opaque white.
     */
    private int backgroundColor = 0;
    private int textColor = 0xff000000;
    private int outlineColor = 0xffffffff;
    private float textSize = 20;
    private float outlineWidth = 1;

    public TextBitmapBuilder(String text)
    {
        this.text = text;
        paint = new Paint();
    }
    private Bitmap drawText()
    {
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        // getTextBounds measures from the baseline origin, so rect.top is negative above the
        // baseline. The shift and the +2 leave a 1-pixel margin on each side. For bounds (0, -15,
        // 40, 4), this gives x = 1, y = 16, w = 42 and h = 21.
        int x = -rect.left + 1;
        int y = -rect.top + 1;
        int w = rect.width() + 2;
        int h = rect.height() + 2;

        // A stroke is centred on the glyph edge, so half of its width extends outward. A stroke
        // width of 3 gives growBy = ceil(1.5) = 2, which widens w and h by 4 and moves the origin
        // by 2.
        if (outlineEnabled)
        {
            // 描边边框 .. 计算文字宽高
            int growBy = (int) Math.ceil(paint.getStrokeWidth() * 0.5f);
            x = x + growBy;
            y = y + growBy;

            w = w + (2 * growBy);
            h = h + (2 * growBy);
        }
        // 画字
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole new bitmap with backgroundColor before any text is drawn.
        canvas.drawColor(backgroundColor);

        // The outline pass draws in FILL_AND_STROKE first, and the fill pass then covers the
        // inside, so only the outer half of the stroke shows in outlineColor.
        if (outlineEnabled)
        {
            // 画描边
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(outlineColor);
            canvas.drawText(text, 0, text.length(), x, y, paint);
        }
        // 画字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, 0, text.length(), x, y, paint);

        return bitmap;
    }

    public TextBitmapBuilder enableOutline()
    {
        this.outlineEnabled = true;
        return this;
    }

    public TextBitmapBuilder setTextSize(float textSize)
    {
        this.textSize = textSize;
        return this;
    }

    public TextBitmapBuilder setTextColor(int textColor)
    {
        this.textColor = textColor;
        return this;
    }

    public TextBitmapBuilder setIconBitmap(Bitmap iconBitmap)
    {
        // A null or recycled icon is ignored, and any icon set earlier stays in place.
        if (iconBitmap != null && !iconBitmap.isRecycled())
        {
            this.iconBitmap = iconBitmap;
        }
        return this;
    }

    public Bitmap build()
    {
        // TextUtils.isEmpty covers both null and "", and each of these throws before any drawing.
        if (TextUtils.isEmpty(text))
        {
            throw new IllegalArgumentException("Could not build a bitmap , text is null!");
        }
        if (iconBitmap == null)
        {
            return drawText();
        }
        else
        {
            Bitmap textBitmap = drawText();
            // The width is the sum of both widths and the height is the larger one. An icon of
            // 32x32 with text of 60x20 gives 92x32, with the icon's top at 0 and the text's top at
            // (32 - 20) / 2 = 6.
            int width = textBitmap.getWidth() + iconBitmap.getWidth() + 0;
            int height = textBitmap.getHeight() > iconBitmap.getHeight() ? textBitmap.getHeight() : iconBitmap.getHeight();

            Paint paint = new Paint();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            int top1 = (height - iconBitmap.getHeight()) / 2;
            int top2 = (height - textBitmap.getHeight()) / 2;

            canvas.drawBitmap(iconBitmap, 0,top1, paint);
            canvas.drawBitmap(textBitmap, iconBitmap.getWidth() + 0, top2, paint);
            // Only the intermediate text bitmap is recycled; the icon is not recycled here.
            textBitmap.recycle();
            return bitmap;
        }
    }

    public TextBitmapBuilder setOutlineWidth(float outLineWidth)
    {
        this.outlineWidth = outLineWidth;
        // The width goes into the shared paint at once, so it affects both the outline pass and
        // the padding in drawText when build runs later.
        paint.setStrokeWidth(outLineWidth);
        return this;
    }

    public TextBitmapBuilder setBackgroundColor(int backGroundColor)
    {
        this.backgroundColor = backGroundColor;
        return this;
    }

    public TextBitmapBuilder setOutlineColor(int outlineColor)
    {
        this.outlineColor = outlineColor;
        return this;
    }
}
