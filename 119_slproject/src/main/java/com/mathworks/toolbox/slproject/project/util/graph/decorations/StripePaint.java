/*
 * A Paint that splits each filled area into equal-width vertical bands, one per given paint, laid
 * out left to right in list order. The list is copied at construction, so later changes to the
 * caller's list don't affect it. For each fill, createContext builds a StripePaintContext that
 * opens a child context per paint over the same bounds. getRaster asks each child for its band and
 * copies the pixels into one shared raster.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

/**
 * Paint that stripes together several other paints.
 */
class StripePaint implements Paint {

    private final List<Paint> fPaints;

    StripePaint(final List<Paint> paints) {
        fPaints = new ArrayList<Paint>(paints);
    }

    @Override
    public int getTransparency() {
        return OPAQUE;
    }

    @Override
    public PaintContext createContext(final ColorModel cm,
                                      final Rectangle deviceBounds,
                                      final Rectangle2D userBounds,
                                      final AffineTransform xform,
                                      final RenderingHints hints) {
        // The requested colour model is not passed on; the context always uses the default RGB
        // model.
        return new StripePaintContext(deviceBounds, userBounds, xform, hints);
    }

    /**
     * Paint context for a paint stripe.
     */
    private class StripePaintContext implements PaintContext {

        private final ColorModel fCM;

        private final List<PaintContext> fContexts;
        private final int fDeviceMinX;
        private final double fStripeWidth;
        private final int fRasterWidth;

        private WritableRaster fRaster = null;

        StripePaintContext(final Rectangle deviceBounds,
                           final Rectangle2D userBounds,
                           final AffineTransform xform,
                           final RenderingHints hints) {

            // The same default ARGB model is used for every child context and for the shared
            // raster, so the copied pixels are in matching formats.
            fCM = ColorModel.getRGBdefault();
            fDeviceMinX = deviceBounds.x;
            // Bands split the device width evenly, e.g. width 100 with 3 paints gives 33.33 per
            // band, and the raster width rounds up to 34.
            fStripeWidth = deviceBounds.getWidth() / fPaints.size();
            fRasterWidth = (int)Math.ceil(fStripeWidth);

            fContexts = new ArrayList<PaintContext>();
            for (final Paint paint : fPaints) {
                final PaintContext context = paint.createContext(fCM, deviceBounds, userBounds, xform, hints);
                fContexts.add(context);
            }
        }

        @Override
        public Raster getRaster(final int x, final int y, final int w, final int h) {
            // The raster is reused across calls and only replaced when a tile needs more width or
            // height than it has.
            if (fRaster == null || fRaster.getWidth() < w || fRaster.getHeight() < h) {
                // Need to recreate raster if it doesn't exist or isn't large enough
                fRaster = fCM.createCompatibleWritableRaster(w, h);
            }

            // Add stripes
            double startX = fDeviceMinX - x;
            // startX is the current band's left edge relative to the tile. With device x 10, tile
            // x 40 and band width 33.33, the bands span -30 to 3.33, 3.33 to 36.67 and 36.67 to
            // 70.
            for (final PaintContext context : fContexts) {
                // Once a band starts past the tile's right edge, every later band does too.
                if (startX > w) {
                    // No point in rendering further stripes
                    break;
                }
                final double endX = startX + fStripeWidth;
                // Bands that end before the tile's left edge are skipped.
                if (endX >= 0) {
                    // No point in rendering stripes before the start
                    final Raster raster = context.getRaster(x + (int)Math.round(startX), y, fRasterWidth, h);
                    // setRect clips to the shared raster's bounds, and a later band overwrites any
                    // pixel overlap left by rounding.
                    fRaster.setRect((int)Math.round(startX), 0, raster);
                }
                startX = endX;
            }
            return fRaster;
        }

        @Override
        public ColorModel getColorModel() {
            return fCM;
        }

        @Override
        public void dispose() {
            // Releases every child context created for this fill.
            for (final PaintContext context : fContexts) {
                context.dispose();
            }
        }
    }
}
