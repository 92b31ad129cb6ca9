package com.mathworks.hg.uij;

import java.awt.Color;

/**
 * The figure's colormap as the renderer gets it: its colours as ARGB, picked by a scaled index
 * (a fraction of the map's length: with 8 colours, 0.5 picks colour 4).
 */
public class ColorMap {
    private final int[] fARGB;

    public ColorMap(int[] argb) {
        fARGB = argb.clone();
    }

    public int size() {
        return fARGB.length;
    }

    public int[] getRGBs() {
        return fARGB.clone();
    }

    public int getIndexFromScaled(float scaled) {
        int index = (int) Math.floor(scaled * fARGB.length);
        return Math.max(0, Math.min(fARGB.length - 1, index));
    }

    public int getRGB(int index) {
        return fARGB[index];
    }

    public Color getColor(int index) {
        return new Color(fARGB[index], true);
    }
}
