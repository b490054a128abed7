/*
 * Mutable drawing settings for one text run, set field by field by the caller and read by
 * FontImageRenderer. Nothing here checks the values or sets defaults beyond Java's zero values.
 */
package org.cocos2dx.lib;

import android.graphics.PointF;

/**
 * How FontImageRenderer draws a run: font, size and colour, an optional stroke and shadow, and the
 * line height, either fixed in pixels or as a scale of the font height. Paints are kept per object.
 */
public class StringAttributeInfo {
    /** A name ending in ".ttf" is a font file in the app's assets, any other a system family. */
    public String fontName;
    public float size;
    public int tintColor;

    public boolean hasStroke;
    public float strokeSize;
    public int strokeColor;

    public boolean hasShadow;
    /** Offset as the engine gives it (positive y up); registering the run turns y for Android. */
    public PointF shadowOffset;
    public float shadowBlur;
    public int shadowColor;

    /** true: the line height is lineHeightScale times the font height; false: lineHeight pixels (0 = the font height). */
    public boolean isLineHeightScale;
    public float lineHeightScale;
    /**
     * Read only when isLineHeightScale is false.
     */
    public float lineHeight;
}
