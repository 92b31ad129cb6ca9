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
 * Draws a color gradient.
 */
class ColorBar extends MWCanvas {
    /**
     * Height in pixels of the gradient strip. The labels are drawn below it.
     */
    private static final int HEIGHT = 4;

    private static final int FOURTH = 0;

    private Dimension fCachedSize = null;
    private int fLength;
    private int fFourth;
    private MemoryImageSource fSource;
    private Image fImage;
    private int[] fPixData;

    private int fR;
    private int fG;
    private int fB;
    private int fHGap;
    private boolean fFilterPending;
    private int fPr;
    private int fPg;
    private int fPb;

    /**
     * A component value of -1 marks the channel that varies along the bar.
     */
    ColorBar(int r, int g, int b, int hGap) {
        // Components are 0 to 255. hGap is the blank margin on each side, so the gradient spans
        // width - 2 * hGap.
        super();

        Font font = Decorations.getFont(0);
        setFont(new Font(font.getName(), font.getStyle(), 9));
        // This is a placeholder until the first paint builds the real buffer. applyFilter tests
        // fSource, not this array, so an early filter stays pending.
        fPixData = new int[HEIGHT];
        fR = r;
        fG = g;
        fB = b;
        fHGap = hGap;

        fLength = 0;
        fFourth = FOURTH;
        fSource = null;
        fImage = null;
        fCachedSize = null;
        fFilterPending = false;

    }

    /**
     * Paints the color chart
     */
    public void paint(Graphics g) {
        FontMetrics fm = getFontMetrics(getFont());
        int width = getSize().width;
        int height = getSize().height;

        // Caching the image keeps us from having to regenerate it on every
        // paint. We keep a copy of the last size of the component
        // and then compare that with the current size. If it has changed,
        // regenerate the image.
        if (fCachedSize == null || !fCachedSize.equals(getSize())) {
            // Save the size of the component so we can figure out later when
            // it changes.
            fCachedSize = getSize();

            // Recalculate all the dimensions
            calculateBarMetrics();

            // Rebuild the image
            buildImage(fR, fG, fB);

            // Apply the stored filter (if necessary)
            if (fFilterPending) {
                // A stored filter is applied here each time the pixels are rebuilt.
                applyFilter(fPr, fPg, fPb);
            }
        }

        // Draw the image
        g.drawImage(fImage, fHGap, 0, this);

        // Draw the tick marks
        g.setColor(Color.white);

        // Start at the left edge of the gradient
        int x = fHGap;

        // Mark 25 out a fourth of the way along the gradient
        x += fFourth;
        // Ticks sit at hGap + k * fFourth. For example, width 108 and hGap 4 give length 100,
        // fourth 25 and ticks at 29, 54 and 79.
        g.drawLine(x, 0, x, HEIGHT);

        // Mark 50 out a half of the way along the gradient
        x += fFourth;
        g.drawLine(x, 0, x, HEIGHT);

        // Mark 75 out three fourths of the way along the gradient
        x += fFourth;
        g.drawLine(x, 0, x, HEIGHT);

        // Clear off the left of the gradient
        g.setColor(getBackground());
        g.fillRect(0, 0, fHGap, height);

        // Clear off the right of the gradient
        g.fillRect(width - fHGap, 0, fHGap, height);

        // Clear off any space below the gradient
        g.fillRect(fHGap, HEIGHT, width - 2 * fHGap, height - HEIGHT);

        // Draw the labels
        int labelTopY = HEIGHT + fm.getLeading() + fm.getAscent();

        g.setColor(Color.black);
        g.setFont(getFont());

        // Print the string "0"
        int stringHalfWidth = fm.stringWidth("0") / 2;
        // if the label is wider than the gap, draw it at the left edge
        int labelX = 0;
        // If half the label is wider than the gap, centering would start it left of 0, so it is
        // pinned to the left edge.
        if (stringHalfWidth > fHGap) {
            labelX = 0;
        }
        // else center the end above the tick mark
        else {
            labelX = fHGap - stringHalfWidth;
        }
        g.drawString("0", labelX, labelTopY);

        // Print the string "25"
        stringHalfWidth = fm.stringWidth("25") / 2;
        // The middle labels are centered on their tick marks.
        labelX = fHGap + fFourth;
        labelX -= stringHalfWidth;
        g.drawString("25", labelX, labelTopY);

        // Print the string "50"
        stringHalfWidth = fm.stringWidth("50") / 2;
        labelX = (fHGap + 2 * fFourth);
        labelX -= stringHalfWidth;
        g.drawString("50", labelX, labelTopY);

        // Print the string "75"
        stringHalfWidth = fm.stringWidth("75") / 2;
        labelX = (fHGap + 3 * fFourth);
        labelX -= stringHalfWidth;
        g.drawString("75", labelX, labelTopY);

        // Print the string "100"
        stringHalfWidth = fm.stringWidth("100") / 2;
        // if the label is wider than the gap, align it to the right edge
        labelX = width;
        // Same rule on the right: a wide "100" is right-aligned to the edge so it is not clipped.
        if (stringHalfWidth > fHGap) {
            labelX -= fm.stringWidth("100");
        }
        // else center the end above the tick mark
        else {
            labelX -= fHGap;
            labelX -= stringHalfWidth;
        }
        g.drawString("100", labelX, labelTopY);

    }

    /**
     * Get the preferred size
     */
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // The width of 100 is only a preference. The height fits the strip plus one line of label
        // text.
        return new Dimension(100, HEIGHT + fm.getHeight());
    }

    /**
     * Recalculate all metric values
     */
    private void calculateBarMetrics() {
        // The width must be at least 2 * hGap, or fLength is negative and buildImage's array
        // allocation throws NegativeArraySizeException.
        fLength = getSize().width - (2 * fHGap);
        // Integer division, so for example a length of 103 gives a fourth of 25 and the last tick
        // does not land exactly at three quarters.
        fFourth = fLength / 4;
    }

    /**
     * Sets the fixed channels of the gradient to the given values; the
     * varying channel keeps its gradient.
     */
    void applyFilter(int r, int g, int b) {
        // If the image has already been built then go ahead and apply
        // the filter immediately. Otherwise, keep a flag.
        if (fSource != null) {
            // Update all the pixels according to the RGB mode and the new filter
            int p;
            int r1;
            int g1;
            int b1;
            // The fixed channels are replaced and the channel marked -1 keeps its gradient. For
            // example, with green varying, filter (10, x, 20) turns 0xFF808080 into 0xFF0A8014.
            for (int i = 0; i < fPixData.length; i++) {
                p = fPixData[i];

                r1 = (fR == -1) ? ((p >> 16) & 0xFF) : r;
                g1 = (fG == -1) ? ((p >> 8) & 0xFF) : g;
                b1 = (fB == -1) ? ((p >> 0) & 0xFF) : b;

                // The mask keeps the alpha byte of each pixel.
                fPixData[i] = (p & 0xFF000000) | (r1 << 16) | (g1 << 8) | (b1 << 0);
            }
            // Update the image
            fSource.newPixels();

            // Kept so that a rebuild after a resize applies the same filter again.
            fFilterPending = true;
            fPr = r;
            fPg = g;
            fPb = b;
        }
        // We can't apply it yet since the image hasnt been built so hang on to
        // these values
        else {
            // The values are kept until paint builds the image and applies them.
            fFilterPending = true;
            fPr = r;
            fPg = g;
            fPb = b;
        }
    }

    /**
     * Build an in-memory image and fill it with the selected spectra.
     */
    private void buildImage(int r, int g, int b) {
        // Fully opaque alpha channel
        final int noAlpha = 0xFF000000;

        // Create a pixel array of the proper size.
        fPixData = new int[fLength * HEIGHT];

        // Initialize an image source with these dimensions and empty array
        fSource = new MemoryImageSource(fLength, HEIGHT, fPixData, 0, fLength);
        // Animated full-buffer mode lets newPixels() in applyFilter push the edited array to the
        // existing image.
        fSource.setAnimated(true);
        fSource.setFullBufferUpdates(true);

        // Fill in the gradient along the channel marked with -1
        int x;
        int v;
        for (int i = 0; i < fPixData.length; i++) {
            x = i % fLength;
            // Runs from 0 at the left to just under 255 at the right, e.g. with fLength 100, x =
            // 50 gives 127.
            v = (x * 255) / fLength;

            // Only the first channel marked -1 among r, g, b is varied.
            if (r == -1) {
                fPixData[i] = noAlpha | (v << 16) | (g << 8) | (b << 0);
            }
            else if (g == -1) {
                fPixData[i] = noAlpha | (r << 16) | (v << 8) | (b << 0);
            }
            else if (b == -1) {
                fPixData[i] = noAlpha | (r << 16) | (g << 8) | (v << 0);
            }
        }

        // Now that the image source is set with some data,
        // create an image from the image source.
        fImage = createImage(fSource);

    }

}
