package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.UIManager;

/**
 * A type of JComponent that displays a color gradient and scale. The primary
 * color components are adjustable via applyFilter.
 * 
 * @see ColorPicker
 */
class ColorBar extends MJComponent {
    /**
     * Just a fixed height for the drawing region.
     */
    private static final int HEIGHT = 4;


    private int[] fPixData;
    private Dimension fCachedSize = null;
    private int fLength;
    private int fFourth;
    private MemoryImageSource fSource;
    private Image fImage;
    private int fR;
    private int fG;
    private int fB;
    private int fHGap;
    /**
     * Records the last filter. fPr, fPg and fPb hold its components, and paint applies it again
     * each time it builds the image.
     */
    private boolean fFilterPending;
    private int fPr;
    private int fPg;
    private int fPb;

    /**
     * Builds a color gradient component that allows user to set R, G or B.
     * 
     * @param r -
     *            one of R, G or B values. -1 means no filtering of Red
     *            component.
     * @param g -
     *            one of R, G or B values. -1 means no filtering of Green
     *            component.
     * @param b -
     *            one of R, G or B values. -1 means no filtering of Blue
     *            component.
     */
    ColorBar(final int r, final int g, final int b, final int hgap) {
        setupFont();
        // Placeholder only. While fSource is null, applyFilter never touches it, and buildImage
        // replaces it.
        fPixData = new int[HEIGHT];
        fR = r;
        fG = g;
        fB = b;
        fHGap = hgap;
        fLength = 0;
        fFourth = 0;
        fSource = null;
        fImage = null;
        fCachedSize = null;
        fFilterPending = false;
    }

    private void setupFont() {
        final Font labelFont = UIManager.getFont("Label.font");
        // One point smaller than the standard label font.
        setFont(labelFont.deriveFont(labelFont.getSize2D() - 1.0f));
    }

    public void paint(final Graphics g) {
        final FontMetrics fm = getFontMetrics(getFont());
        final int width = getSize().width;
        final int height = getSize().height;
        int textBaseline;

        // The image is rebuilt only when the size changes. A filter requested before the first
        // build is applied right after the rebuild.
        if ((fCachedSize == null) || (!fCachedSize.equals(getSize()))) {
            fCachedSize = getSize();
            calculateBarMetrics();
            buildImage(fR, fG, fB);
            if (fFilterPending) {
                applyFilter(fPr, fPg, fPb);
            }
        }

        // Draw the color gradient.
        g.drawImage(fImage, fHGap, 0, this);
        // Draw tick marks.
        g.setColor(Color.white);
        // Ticks mark the quarter points. For example, width 208 and gap 4 give fLength 200 and
        // fFourth 50, so ticks fall at x = 54, 104 and 154.
        int loc = fHGap + fFourth;
        g.drawLine(loc, 0, loc, HEIGHT);
        loc += fFourth;
        g.drawLine(loc, 0, loc, HEIGHT);
        loc += fFourth;
        g.drawLine(loc, 0, loc, HEIGHT);

        // Fill other regions with background color.
        g.setColor(getBackground());
        g.fillRect(0, 0, fHGap, height);
        g.fillRect(width - fHGap, 0, fHGap, height);
        g.fillRect(fHGap, HEIGHT, width - (2 * fHGap), height - HEIGHT);

        // Write out the scale.
        textBaseline = HEIGHT + fm.getLeading() + fm.getAscent();
        g.setColor(Color.black);
        g.setFont(getFont());
        int txtw = fm.stringWidth("0");
        // "0" is centred on the bar's start unless half its width exceeds the gap; then it is
        // drawn at x = 0.
        g.drawString("0", txtw / 2 > fHGap ? 0 : fHGap - txtw / 2, textBaseline);
        txtw = fm.stringWidth("25");
        g.drawString("25", fHGap + fFourth - txtw / 2, textBaseline);
        txtw = fm.stringWidth("50");
        g.drawString("50", fHGap + 2 * fFourth - txtw / 2, textBaseline);
        txtw = fm.stringWidth("75");
        g.drawString("75", fHGap + 3 * fFourth - txtw / 2, textBaseline);
        txtw = fm.stringWidth("100");
        // "100" is centred on the bar's end, or drawn flush to the right edge when half its width
        // exceeds the gap.
        g.drawString("100", txtw / 2 > fHGap ? width - txtw : width - fHGap
                - txtw / 2, textBaseline);
    }// END paint(Graphics)

    /**
     * @return <code>Dimension(100, HEIGHT + font height)</code>
     */
    public Dimension getPreferredSize() {
        final FontMetrics fm = getFontMetrics(getFont());
        // We don't care how wide the
        // area is, but we're going to stick a scale on.
        return new Dimension(100, HEIGHT + fm.getHeight());
    }// END getPreferredSize()


    private void calculateBarMetrics() {
        // Width must be at least 2 * fHGap. A smaller width gives a negative length, and the array
        // allocation in buildImage throws.
        fLength = getSize().width - (2 * fHGap);
        fFourth = fLength / 4;
    }// END calculateBarMetrics()


    /**
     * Adds another color value filter to the gradient. A color value filter
     * only allows colors with the specified components to be used in the
     * gradient. If the image is not built yet, the filter is applied once
     * it is.
     */
    void applyFilter(final int r, final int g, final int b) {
        if (fSource != null) {
            // Components fixed at construction (not -1) take the filter's values. The gradient
            // component keeps its per-pixel value, so its filter argument is ignored.
            for (int i = 0; i < fPixData.length; i++) {
                // The current color.
                final int curR = (fPixData[i] >> 16) & 255;
                final int curG = (fPixData[i] >> 8) & 255;
                final int curB = fPixData[i] & 255;

                // The value of the final color.
                int newR = (fR == -1) ? curR : r;
                int newG = (fG == -1) ? curG : g;
                int newB = (fB == -1) ? curB : b;

                // Set the new color bits.
                fPixData[i] &= 0xff000000;
                fPixData[i] |= (newR << 16) | (newG << 8) | newB;
            }
            // Required because the source is animated; it pushes the changed array to the image.
            fSource.newPixels();
            // Kept so that a rebuild after a resize applies the same filter again.
            fFilterPending = true;
            fPr = r;
            fPg = g;
            fPb = b;
        } else {
            fFilterPending = true;
            fPr = r;
            fPg = g;
            fPb = b;
        }
    }// END applyFilter(int, int, int)

    /** Paints a new color gradient to an Image. */
    private void buildImage(final int r, final int g, final int b) {
        final int opaque = 0xff000000;
        // We'll have a gradient in only one component.
        fPixData = new int[fLength * HEIGHT];
        fSource = new MemoryImageSource(fLength, HEIGHT, fPixData, 0, fLength);
        // Animated with full-buffer updates so later newPixels calls redraw the whole image.
        fSource.setAnimated(true);
        fSource.setFullBufferUpdates(true);

        for (int i = 0; i < fPixData.length; i++) {
            // The array is row-major, so i % fLength is the column. val runs from 0 to 254; for
            // example, fLength 200 and column 100 give 127.
            int val = ((255 * (i % fLength)) / fLength);

            // Rather than alpha, we've got to manipulate the R, G, or B
            // values.
            if (r == -1) {
                fPixData[i] = opaque | (val << 16) | (g << 8) | b;
            } else if (g == -1) {
                fPixData[i] = opaque | (r << 16) | (val << 8) | b;
            } else if (b == -1) {
                fPixData[i] = opaque | (r << 16) | (g << 8) | val;
            }
        }
        fImage = this.createImage(fSource);
    }// END buildImage(int, int, int)

}// END class ColorBar
