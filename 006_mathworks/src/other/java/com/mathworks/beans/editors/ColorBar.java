package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Shows a horizontal gradient for one color component, with tick
 * marks and labels at 0, 25, 50, 75 and 100 below it.
 */
class ColorBar extends MWCanvas {
    
    /**
     * Bar height in pixels and the number of image rows; the tick lines also span this height.
     */
    private final static int HEIGHT = 4;
    /**
     * The tick spacing stays 0 until the first paint computes it from the width.
     */
    private final static int FOURTH = 0;

    private int[]      fPixData;  // The pixels to use for the gradient display
    private int        fLength;   // How long (pixels) is used for the gradient
    private int        fFourth;   // Distance (pixels) between tick marks
    private MemoryImageSource fSource;    // Image pixel guts
    private Image      fImage;    // Displayed image

    private int        fR, fG, fB; // -1 for the varying component, else a constant
    private int        fPr, fPg, fPb; // Pending filter values
    private Dimension  fCachedSize = null;
    private int        fHGap;
    private boolean    fFilterPending;


    private final static int FONT_DIAM = 9;

    /**
     * If one of r, g, or b is -1 then the bar will vary in that color
     * component (across the bar). The other components will have the constant
     * value given in r, g, b.  Legal values are 0-255 and -1 only.
     */
    ColorBar(int r, int g, int b, int hgap) {
        Font origFont = Decorations.getFont(0); 
        setFont(new Font(origFont.getName(), origFont.getStyle(), FONT_DIAM));

        // Placeholder until buildImage runs; applyFilter does not touch it while fSource is null.
        fPixData = new int[HEIGHT];
        fR = r; fG = g; fB = b;
        fHGap = hgap;
        fLength = 0;
        fFourth = FOURTH;
        fSource = null;
        fImage = null;
        fCachedSize = null;
        fFilterPending = false;
    }


    public void paint(Graphics g) {
        FontMetrics fm = getFontMetrics(getFont());
        // width and height are my size
        int width = getSize().width;
        int height = getSize().height;

        /* Lazily calculate bar metrics and build image if resized */
        if (fCachedSize == null  || !fCachedSize.equals(getSize())) {
            fCachedSize = getSize();
            calculateBarMetrics();
            buildImage(fR, fG, fB);
            // A stored filter is applied here each time the pixels are rebuilt.
            if (fFilterPending) {
                applyFilter(fPr, fPg, fPb);
            }
        }

        // Color bar
        g.drawImage(fImage, fHGap, 0, this);
        
        g.setColor(Color.white);
        // Ticks at one, two and three quarters: width 108 with hgap 4 gives fLength 100, fFourth
        // 25, and ticks at x = 29, 54, 79.
        int  p = fHGap + fFourth;
        g.drawLine(p,0, p,4); p += fFourth;
        g.drawLine(p,0, p,4); p += fFourth;
        g.drawLine(p,0, p,4); p += fFourth;

        // Erase region to left and right of bar
        g.setColor(getBackground());
        g.fillRect(0,0, fHGap,height);
        g.fillRect(width-fHGap,0, fHGap,height);
        // Also erase below bar
        g.fillRect(fHGap, HEIGHT, width-2*fHGap, height-HEIGHT);

        // Text baseline below the bar
        int baseline = HEIGHT+fm.getLeading() + fm.getAscent();
        g.setColor(Color.black);
        g.setFont(getFont());

        // Labels are centered on the ticks; the end labels are kept inside the canvas
        int w0 = fm.stringWidth("0");
        // When half the label is wider than the gap, it is pinned to the left edge instead of
        // centred.
        g.drawString("0", ((w0/2)>fHGap)? 0 : (fHGap-w0/2), baseline);

        int w25 = fm.stringWidth("25");
        g.drawString("25", fHGap+fFourth-w25/2, baseline);

        int w50 = fm.stringWidth("50");
        g.drawString("50", fHGap+2*fFourth-w50/2, baseline);

        int w75 = fm.stringWidth("75");
        g.drawString("75", fHGap+3*fFourth-w75/2, baseline);

        int w100 = fm.stringWidth("100");
        // Same rule at the right end: the label is pinned to the right edge when centring would
        // clip it.
        g.drawString("100", ((w100/2)>fHGap)? width-w100 : width-(fHGap+w100/2), baseline);
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // Bar height plus one line of labels
        return new Dimension(100, HEIGHT+fm.getHeight());
    }

    private void calculateBarMetrics() {
        int ourWidth = getSize().width;
        fLength = ourWidth - 2*fHGap;
        // Integer division: a 103-pixel bar gives quarters of 25, leaving the last 3 pixels
        // untouched.
        fFourth = fLength / 4;
    }

    /***
     * Sets the constant components of every pixel to pr, pg, pb and keeps
     * the varying component. If the image is not built yet, the values
     * are stored and applied when it is.
     */
    void applyFilter(int pr, int pg, int pb) {
        if (fSource != null) {
            /* For each pixel */
            for (int i=0; i<fPixData.length; i++) {
                int oldPix = fPixData[i];
                // The varying component is kept from the existing pixel; the constant components
                // are replaced.
                int r = (fR==-1)? (oldPix >> 16) & 255 : pr;
                int g = (fG==-1)? (oldPix >>  8) & 255 : pg;
                int b = (fB==-1)? (oldPix >>  0) & 255 : pb;
                // The mask keeps the alpha byte of the old pixel.
                int newPix = (oldPix & (~ 0x00ffffff)) | (r << 16) | (g << 8) | (b << 0);
                fPixData[i] = newPix;
            }
            // Because the source is animated, newPixels pushes the changed array to the displayed
            // image.
            fSource.newPixels();
            // Kept so that a rebuild after a resize applies the same filter again.
            fFilterPending = true;
            fPr = pr; fPg = pg; fPb = pb;
        } else {
            /* Cache filter colors */
            fFilterPending = true;
            fPr = pr; fPg = pg; fPb = pb;
        }
    }
    
   
    private void buildImage(int r, int g, int b) {
        fPixData = new int[fLength*HEIGHT]; 
        fSource = new MemoryImageSource(fLength, HEIGHT, fPixData, 0, fLength);
        // Animation must be on, or later newPixels calls would not update the image.
        fSource.setAnimated(true);
        fSource.setFullBufferUpdates(true);
        for (int i=0; i<fPixData.length; i++) {
            // Howfar is used to set intensity on gradient
            int howfar = (255 * (i % fLength)) / fLength;

            // Alpha = bits 31...24 constant
            int alpha = 0xff00;
            // 0xff00 shifted left 16 is 0xff000000, a fully opaque alpha.
            alpha = alpha << 16;
            
            // Only the first component equal to -1 varies.
            if (r==-1) {
                // gradient red component 
                fPixData[i] = alpha | (howfar << 16) | (g << 8) | (b << 0);
            } else if (g==-1) {
                // gradient green component 
                fPixData[i] = alpha | (r << 16) | (howfar << 8) | (b << 0);
            } else if (b==-1) {
                // gradient blue component 
                fPixData[i] = alpha | (r << 16) | (g << 8) | (howfar << 0);
            }
        }
        fImage = createImage(fSource);
    }
}
