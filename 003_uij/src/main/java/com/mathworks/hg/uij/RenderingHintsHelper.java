package com.mathworks.hg.uij;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * The rendering hints of the renderer's graphics: anti-aliasing for smoothed lines, and pure
 * stroke control for vertex alignment (AlignVertexCenters) of unsmoothed lines.
 */
public class RenderingHintsHelper {
    private RenderingHintsHelper() {
    }

    public static void setRenderingHints(Graphics2D g, boolean smooth) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static void setAVCRenderingHints(Graphics2D g, boolean alignVertexCenters, boolean smooth) {
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, alignVertexCenters && !smooth
                ? RenderingHints.VALUE_STROKE_NORMALIZE : RenderingHints.VALUE_STROKE_PURE);
    }
}
