/*
 * Supplies an AWT Paint that Gouraud-shades a triangle: it interpolates each channel of three
 * vertex colours linearly over the plane through the vertices. The constructor stores the vertices
 * and ARGB-packed colours and records whether all three colours are fully opaque. createContext
 * maps the vertices with the given transform, unpacks the channels to 0..1 and solves for a
 * constant per-pixel gradient of each. The inner context then steps those values across each
 * requested tile, clamping them and packing them into 0..255 samples. An opaque paint fixes alpha
 * at 1 and solves no alpha gradient.
 */
package com.mathworks.hg.uij;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A custom Gouraud "Paint" class, which holds the vertices (in device space)
 * and their associated RGB colors.
 * 
 */
public class GouraudPaint implements Paint {
    /**
     * The passed points are kept by reference, so changing one afterwards changes what this paint
     * draws.
     */
    private Point2D fVertex0;
    private Point2D fVertex1;
    private Point2D fVertex2;
    /**
     * Colours packed ARGB, with alpha in the top byte, unlike the RGBA order that ColormapPaint
     * reads.
     */
    private int fPixel0;
    private int fPixel1;
    private int fPixel2;
    private boolean fOpaque;

    public GouraudPaint(Point2D vertex0, int pixel0,
                Point2D vertex1, int pixel1,
                Point2D vertex2, int pixel2) {
        fVertex0 = vertex0;
        fVertex1 = vertex1;
        fVertex2 = vertex2;
        fPixel0 = pixel0;
        fPixel1 = pixel1;
        fPixel2 = pixel2;
        // Every vertex alpha byte must be 0xFF; a single translucent vertex makes the whole paint
        // TRANSLUCENT.
        fOpaque =
            (fPixel0 & 0xFF000000) == 0xFF000000 &&
            (fPixel1 & 0xFF000000) == 0xFF000000 &&
            (fPixel2 & 0xFF000000) == 0xFF000000;
    }

    /**
     * Holds each channel's value at the device-space anchor (fX, fY) and its change per pixel in x
     * and y, all on a 0..1 scale before clamping.
     */
    private class GouraudPaintContext implements PaintContext {
        private ColorModel fColorModel;
        private double fX;
        private double fY;
        private double fRed;
        private double fGreen;
        private double fBlue;
        private double fAlpha;
        private double f_dRdX;
        private double f_dRdY;
        private double f_dGdX;
        private double f_dGdY;
        private double f_dBdX;
        private double f_dBdY;
        private double f_dAdX;
        private double f_dAdY;

        public GouraudPaintContext(ColorModel colorModel,
                           double x,
                           double y,
                           double red,
                           double green,
                           double blue,
                           double alpha,
                           double dRdX,
                           double dRdY,
                           double dGdX,
                           double dGdY,
                           double dBdX,
                           double dBdY,
                           double dAdX,
                           double dAdY) {
            // The passed colorModel is ignored; the samples written in getRaster follow the
            // default ARGB model's red, green, blue, alpha band order.
            fColorModel = ColorModel.getRGBdefault();
            fX = x;
            fY = y;
            fRed = red;
            fGreen = green;
            fBlue = blue;
            fAlpha = alpha;
            f_dRdX = dRdX;
            f_dRdY = dRdY;
            f_dGdX = dGdX;
            f_dGdY = dGdY;
            f_dBdX = dBdX;
            f_dBdY = dBdY;
            f_dAdX = dAdX;
            f_dAdY = dAdY;
        }

        public void dispose() {
            // Do nothing
        }

        public ColorModel getColorModel() {
            return fColorModel;
        }

        public Raster getRaster (int x, int y, int w, int h) {
            WritableRaster raster =
                getColorModel().createCompatibleWritableRaster(w, h);
            int[] data = new int[4];
            int jMax = y + h;
            int kMax = x + w;
            // Each channel's plane is evaluated once, at the tile's top-left pixel; after that,
            // only additions are needed: one x step per column and one y step per row.
            double redLine = fRed + (x - fX)*f_dRdX + (y - fY)*f_dRdY;
            double greenLine = fGreen + (x - fX)*f_dGdX + (y - fY)*f_dGdY;
            double blueLine = fBlue + (x - fX)*f_dBdX + (y - fY)*f_dBdY;
            double alphaLine = fAlpha + (x - fX)*f_dAdX + (y - fY)*f_dAdY;

            for (int j = y; j < jMax; j++) {
                double red = redLine;
                double green = greenLine;
                double blue = blueLine;
                double alpha = alphaLine;

                for (int k = x; k < kMax; k++) {
                    // The current value is copied before stepping, so this pixel uses the value at
                    // column k and the running value is ready for column k+1.
                    double myRed = red;
                    double myGreen = green;
                    double myBlue = blue;
                    double myAlpha = alpha;

                    red += f_dRdX;
                    green += f_dGdX;
                    blue += f_dBdX;
                    alpha += f_dAdX;

                    // The plane continues past the triangle's edges, and tile pixels can lie
                    // outside it, so each channel is clamped to 0..1 before scaling.
                    if (myRed < 0)
                        myRed = 0;
                    else if (myRed > 1)
                        myRed = 1;

                    if (myGreen < 0)
                        myGreen = 0;
                    else if (myGreen > 1)
                        myGreen = 1;

                    if (myBlue < 0)
                        myBlue = 0;
                    else if (myBlue > 1)
                        myBlue = 1;

                    if (myAlpha < 0)
                        myAlpha = 0;
                    else if (myAlpha > 1)
                        myAlpha = 1;

                    // Truncates: 1.0 gives 255 and 0.5 gives 127.
                    data[0] = (int)(255*myRed);
                    data[1] = (int)(255*myGreen);
                    data[2] = (int)(255*myBlue);
                    data[3] = (int)(255*myAlpha);
                    raster.setPixel(k-x, j-y, data);
                }

                // The row start advances by one y step, and each row's x stepping restarts from
                // it, so x steps never carry across rows.
                redLine += f_dRdY;
                greenLine += f_dGdY;
                blueLine += f_dBdY;
                alphaLine += f_dAdY;
            }

            return raster;
        }
    }

    public PaintContext createContext(ColorModel cm,
                       Rectangle deviceBounds,
                       Rectangle2D userBounds,
                       AffineTransform xform,
                       RenderingHints hints) {
        // A null destination returns new points and leaves the stored vertices unchanged.
        Point2D v0 = xform.transform(fVertex0, null);
        Point2D v1 = xform.transform(fVertex1, null);
        Point2D v2 = xform.transform(fVertex2, null);
        double x0 = v0.getX();
        double y0 = v0.getY();
        double x1 = v1.getX();
        double y1 = v1.getY();
        double x2 = v2.getX();
        double y2 = v2.getY();
        // Masking then shifting extracts each byte: 0x00FF8000 gives red 1.0, green 128/255 (about
        // 0.502) and blue 0.
        double red0 = ((fPixel0 & 0x00FF0000) >> 16) / 255.0;
        double green0 = ((fPixel0 & 0x0000FF00) >> 8) / 255.0;
        double blue0 = ((fPixel0 & 0x000000FF) ) / 255.0;
        double red1 = ((fPixel1 & 0x00FF0000) >> 16) / 255.0;
        double green1 = ((fPixel1 & 0x0000FF00) >> 8) / 255.0;
        double blue1 = ((fPixel1 & 0x000000FF) ) / 255.0;
        double red2 = ((fPixel2 & 0x00FF0000) >> 16) / 255.0;
        double green2 = ((fPixel2 & 0x0000FF00) >> 8) / 255.0;
        double blue2 = ((fPixel2 & 0x000000FF) ) / 255.0;
        // Same determinant as in ColormapPaint's triangle case; zero for collinear vertices, which
        // leaves every gradient 0 so the whole triangle takes vertex 0's colour.
        double determinant = x0*(y2 - y1) + x1*(y0 - y2) + x2*(y1 - y0);
        double dRdX = 0;
        double dRdY = 0;
        double dGdX = 0;
        double dGdY = 0;
        double dBdX = 0;
        double dBdY = 0;

        if (determinant != 0) {
            // From here on, determinant holds its reciprocal. The alpha branch below reuses it,
            // and its nonzero test still matches, because a finite nonzero value has a nonzero
            // reciprocal.
            determinant = 1/determinant;
            // Cramer's rule for the plane through the three channel values. For v0 (0,0), v1 (1,0)
            // and v2 (0,1), the reciprocal is -1, so dRdX reduces to red1 - red0 and dRdY to red2
            // - red0.
            dRdX = (red0*(y2 - y1) + 
                    red1*(y0 - y2) + 
                    red2*(y1 - y0))*determinant;
            dRdY = -(red0*(x2 - x1) +
                 red1*(x0 - x2) + 
                 red2*(x1 - x0))*determinant;
            dGdX = (green0*(y2 - y1) + 
                green1*(y0 - y2) + 
                green2*(y1 - y0))*determinant;
            dGdY = -(green0*(x2 - x1) + 
                 green1*(x0 - x2) + 
                 green2*(x1 - x0))*determinant;
            dBdX = (blue0*(y2 - y1) + 
                blue1*(y0 - y2) + 
                blue2*(y1 - y0))*determinant;
            dBdY = -(blue0*(x2 - x1) + 
                 blue1*(x0 - x2) + 
                 blue2*(x1 - x0))*determinant;
        }

        // All three alphas are 0xFF here, so alpha is fixed at 1.0 with zero gradient.
        if (fOpaque) {
            return new GouraudPaintContext(cm,
                           x0,
                           y0,
                           red0,
                           green0,
                           blue0,
                           1.0,
                           dRdX,
                           dRdY,
                           dGdX,
                           dGdY,
                           dBdX,
                           dBdY,
                           0,
                           0);
        } else {
            // The unsigned shift keeps the top byte non-negative: alpha 0x80 gives 128/255 (about
            // 0.502), not a negative value.
            double alpha0 = ((fPixel0 & 0xFF000000) >>> 24) / 255.0;
            double alpha1 = ((fPixel1 & 0xFF000000) >>> 24) / 255.0;
            double alpha2 = ((fPixel2 & 0xFF000000) >>> 24) / 255.0;
            double dAdX = 0;
            double dAdY = 0;

            if (determinant != 0) {
                dAdX = (alpha0*(y2 - y1) + 
                    alpha1*(y0 - y2) + 
                    alpha2*(y1 - y0))*determinant;
                dAdY = -(alpha0*(x2 - x1) + 
                     alpha1*(x0 - x2) + 
                     alpha2*(x1 - x0))*determinant;
            }

            return new GouraudPaintContext(cm,
                           x0,
                           y0,
                           red0,
                           green0,
                           blue0,
                           alpha0,
                           dRdX,
                           dRdY,
                           dGdX,
                           dGdY,
                           dBdX,
                           dBdY,
                           dAdX,
                           dAdY);
        }
    }

    public int getTransparency() {
        // OPAQUE only when the constructor found all three vertex alphas at 0xFF.
        return fOpaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }
}
