/*
 * Indexed palette for byte pixels: an array of ARGB ints plus one index treated as transparent.
 * Subclasses fill the array in their constructors through setColorMap, and newColorMap picks one
 * of them by type constant. getColorValue and getColor turn a pixel into a colour, while
 * getColorModel converts the same array to an IndexColorModel.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

class ColorMap
{
    private int[] fColorMap;
    private int fTransparentPixel;
    private ColorModel fColorModel = null;

    static final int WINDOWS_16 = 0;
    static final int WEB        = 1;
    static final int MAC_ICON   = 2;

    ColorMap(int size)
    {
        fColorMap = new int[size];
        fTransparentPixel = 0;
    }

    ColorMap()
    {
        this(0);
    }

    void setColorMap(int[] colorMap, int transparentPixel)
    {
        fColorMap = colorMap;
        fTransparentPixel = transparentPixel;
    }

    void setColorMap(int[] colorMap)
    {
        fColorMap = colorMap;
    }

    int getTransparentPixel()
    {
        return fTransparentPixel;
    }

    int getMapSize()
    {
        return fColorMap.length;
    }

    int[] getColorMap()
    {
        return fColorMap;
    }

    int getColorValue(byte pixel)
    {
        // Masking gives 0..255, so (byte)200 reads entry 200 rather than a negative index.
        int ipixel = 0xFF & (int)pixel;
        int color;

        color = 0xFF000000;
        // Index 0 and indices past the end give opaque black, so on a 37-entry map pixel 40
        // returns 0xFF000000.
        if (ipixel > 0 && ipixel < fColorMap.length) {
            color = fColorMap[ipixel];
        }

        return color;
    }

    Color getColor(byte pixel)
    {
        return new Color(getColorValue(pixel));
    }

    ColorModel getColorModel()
    {
        // The model is built on the first call and reused afterwards. IndexColorModel with 8 bits
        // takes at most 256 entries, and the alpha bytes of the entries are dropped.
        if (fColorModel == null) {
            byte[] r = new byte[fColorMap.length];
            byte[] g = new byte[fColorMap.length];
            byte[] b = new byte[fColorMap.length];

            for (int i = 0; i < fColorMap.length; i++) {
                r[i] = (byte)((fColorMap[i] >> 16) & 0x000000FF);
                g[i] = (byte)((fColorMap[i] >>  8) & 0x000000FF);
                b[i] = (byte)((fColorMap[i] >>  0) & 0x000000FF);
            }

            fColorModel = new IndexColorModel(8, fColorMap.length, r, g, b, fTransparentPixel);
        }

        return fColorModel;
    }

    static ColorMap newColorMap(int type)
    {
        ColorMap cm = null;

        switch (type) {
        case WINDOWS_16:
            cm = new ColorMapWindows16();
            break;

        case WEB:
            cm = new ColorMapWeb();
            break;

        case MAC_ICON:
            cm = new ColorMapMacIcon();
            break;

        // Unknown types leave cm null, so the caller gets null.
        default:
            break;
        }

        return cm;
    }
}
