/*
 * Holds the fixed settings for rendering a text bitmap: the text, background and text colors,
 * outline flag, outline color and width, size and an optional icon source. Equality and hashing
 * cover every field except the icon provider, while toString includes it. As a result, the icon
 * never affects which cached bitmap a key matches.
 */
package com.midaza.gl.cache;

import android.graphics.Color;

/**
 * 文本缓存相关设置
 */
public class TextOption {
    public final String text;
    public final int backGroundColor;
    public final int textColor;

    public final boolean enableOutLine;
    public final int outLineColor;
    public final float textSize;
    public final float outLineWidth;
    public final BitmapProvide iconProvide;

    public TextOption(String text, int textColor, float textSize) {
        // Short form: transparent background, no outline (outline color black, width 0) and no
        // icon.
        this(text, Color.TRANSPARENT, textColor, false, Color.BLACK, textSize, 0, null);
    }

    public TextOption(String text, int backGroundColor, int textColor, boolean enableOutLine, int outLineColor, float textSize, float outLineWidth, BitmapProvide iconProvide) {
        this.text = text;
        this.backGroundColor = backGroundColor;
        this.textColor = textColor;
        this.enableOutLine = enableOutLine;
        this.outLineColor = outLineColor;
        this.textSize = textSize;
        this.outLineWidth = outLineWidth;
        this.iconProvide = iconProvide;
    }

    /**
     * Copies every setting of option but swaps in a new icon provider; the copy still equals the
     * original because the provider is not compared.
     */
    public TextOption(TextOption option, BitmapProvide iconProvide) {
        this(option.text, option.backGroundColor, option.textColor, option.enableOutLine, option.outLineColor, option.textSize, option.outLineWidth, iconProvide);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextOption)) return false;

        TextOption that = (TextOption) o;

        if (backGroundColor != that.backGroundColor) return false;
        if (textColor != that.textColor) return false;
        if (enableOutLine != that.enableOutLine) return false;
        if (outLineColor != that.outLineColor) return false;
        // Float.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as different.
        if (Float.compare(that.textSize, textSize) != 0) return false;
        if (Float.compare(that.outLineWidth, outLineWidth) != 0) return false;
        // text must be non-null here and in hashCode; none of the constructors checks it.
        if (!text.equals(that.text)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        result = 31 * result + backGroundColor;
        result = 31 * result + textColor;
        result = 31 * result + (enableOutLine ? 1 : 0);
        result = 31 * result + outLineColor;
        // Both 0.0 and -0.0 hash to 0 here even though equals tells them apart, which is allowed
        // because unequal objects may share a hash.
        result = 31 * result + (textSize != +0.0f ? Float.floatToIntBits(textSize) : 0);
        result = 31 * result + (outLineWidth != +0.0f ? Float.floatToIntBits(outLineWidth) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TextOption{" +
                "text='" + text + '\'' +
                ", backGroundColor=" + backGroundColor +
                ", textColor=" + textColor +
                ", enableOutLine=" + enableOutLine +
                ", outLineColor=" + outLineColor +
                ", textSize=" + textSize +
                ", outLineWidth=" + outLineWidth +
                ", iconProvide=" + iconProvide +
                '}';
    }
}
