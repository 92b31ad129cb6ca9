package com.mathworks.hg.uij;

import java.awt.Color;

/**
 * A texture (an image's CData as the renderer gets it): width x height ARGB texels, row by row;
 * coordinates outside it take the nearest texel.
 */
public class TextureMap {
    private final int fWidth;
    private final int fHeight;
    private final int[] fARGB;

    public TextureMap(int width, int height, int[] argb) {
        fWidth = width;
        fHeight = height;
        fARGB = argb.clone();
    }

    public int getWidth() {
        return fWidth;
    }

    public int getHeight() {
        return fHeight;
    }

    public int getRGB(int x, int y) {
        x = Math.max(0, Math.min(fWidth - 1, x));
        y = Math.max(0, Math.min(fHeight - 1, y));
        return fARGB[y * fWidth + x];
    }

    public Color getColor(int x, int y) {
        return new Color(getRGB(x, y), true);
    }
}
