package com.mathworks.beans.editors.iconeditor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;

/**
 * The icon editor's pixel grid: one color index a pixel into the icon color map (the swatch's
 * map), shown as an image that follows the indices after each newPixels().
 */
class PixMap
{
    private static final int SIZE = 32;

    private final ColorMap fColorMap = ColorMap.newColorMap(ColorMap.MAC_ICON);
    private final byte[] fPixels = new byte[SIZE * SIZE];
    private MemoryImageSource fSource;
    private Image fImage;

    PixMap()
    {
        clear();
    }

    ColorMap getColorMap()
    {
        return fColorMap;
    }

    Dimension getSize()
    {
        return new Dimension(SIZE, SIZE);
    }

    private boolean inside(int x, int y)
    {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE;
    }

    byte getPixelIndex(int x, int y)
    {
        return inside(x, y) ? fPixels[y * SIZE + x] : (byte)fColorMap.getTransparentPixel();
    }

    int getPixelValue(int x, int y)
    {
        return fColorMap.getColorValue(getPixelIndex(x, y));
    }

    boolean isPixelTransparent(int x, int y)
    {
        return getPixelIndex(x, y) == (byte)fColorMap.getTransparentPixel();
    }

    void setPixel(int x, int y, byte value)
    {
        if (inside(x, y))
            fPixels[y * SIZE + x] = value;
    }

    void setPixels(int x, int y, int w, int h, byte value)
    {
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                setPixel(i, j, value);
    }

    void clear()
    {
        Arrays.fill(fPixels, (byte)fColorMap.getTransparentPixel());
        newPixels();
    }

    Image getImage()
    {
        if (fImage == null) {
            fSource = new MemoryImageSource(SIZE, SIZE, fColorMap.getColorModel(), fPixels, 0, SIZE);
            fSource.setAnimated(true);
            fImage = Toolkit.getDefaultToolkit().createImage(fSource);
        }
        return fImage;
    }

    void newPixels()
    {
        if (fSource != null)
            fSource.newPixels();
    }
}
