package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * An enhanced font picker that contains the full FontPicker set of
 * controls:<pre>
 * +--- FontPicker --------------------------------------------+
 * | +- Name --------------------------+  +- Size ---------+  |
 * | |                                 |  |               |  |
 * | |                                 |  |               |  |
 * | |                                 |  |               |  |
 * | |                                 |  | +-+           |  |
 * | |                                 |  | | |           |  |
 * | |                                 |  | | |           |  |
 * | |                                 |  | | |           |  |
 * | +---------------------------------+  | +-+           |  |
 * |  [ ]  Bold [ ]  Italic                +---------------+  |
 * | +- Sample Label ----------------------------------------+|
 * | |                                                       ||
 * | |                                                       ||
 * | |                                                       ||
 * | |                                                       ||
 * | +-------------------------------------------------------+|
 * +----------------------------------------------------------+
 * </pre>
 * @see FontPicker
 */
class EnhancedFontPicker extends MWPanel {
    /**
     * The owning FontPicker holds the selected font and the enabled state; FontSample reads it
     * through enhancedPicker.
     */
    private FontPicker          fOwner;
    private BasicFontPicker     fBasicPicker;
    private MWGroupbox          fGroup;
    private FontSample          fSample;

    /**
     * Create an enhanced font picker
     */
    EnhancedFontPicker(FontPicker owner) {
        fOwner = owner;
        // Leaves a 4-pixel vertical gap between the basic controls at NORTH and the sample group.
        setLayout(new BorderLayout(0, 4));

        // Given the owner rather than this panel, so both pickers read and change the same
        // selection.
        fBasicPicker = new BasicFontPicker(owner);

        fGroup = new MWGroupbox(FontPicker.sRes.getString("font.SampleLabel"));
        fGroup.setName("SampleLabel");
        fGroup.setLayout(new BorderLayout());

        fSample = new FontSample(this);
        fGroup.add(fSample, BorderLayout.CENTER);

        add(fGroup, BorderLayout.CENTER);
        add(fBasicPicker, BorderLayout.NORTH);

        // Runs last because it uses fBasicPicker and fSample, which must already exist.
        updateControls();
    }

    /**
     * Update the appearance of all of the controls that make up
     * the font picker.
     */
    protected void updateControls() {
        fBasicPicker.updateControls();

        fSample.setEnabled(fOwner.isEnabled());
        fGroup.setEnabled(fOwner.isEnabled());

        // The sample always follows the owner's selection; repaint redraws the text in the new
        // font.
        fSample.setFont(fOwner.getSelectedFont());
        fSample.repaint();
    }

    /**
     * The font sample canvas.  Simply displays a test string in
     * the current font.
     */
    private static class FontSample extends MWCanvas {
        private final EnhancedFontPicker   enhancedPicker;

        FontSample(EnhancedFontPicker owner) {
            super(120, 60);   // Start out sized correctly
            enhancedPicker = owner;

            setFont(Decorations.getFont(0));
        }

        /**
         * Wraps words greedily at the canvas width. The baseline starts at the ascent, so the
         * first line's top is at y = 0. Example: width 100, space 5, word widths 40, 50, 30. The
         * first word is drawn at x 0 and the second at x 45, then x becomes 100, so the third
         * wraps to x 0 on the next line. There is no height check.
         */
        public void paint(Graphics g) {
            int width = getSize().width;
            int height = getSize().height;
            FontMetrics metrics = getFontMetrics(getFont());
            int lineHeight = metrics.getHeight();
            int ascent = metrics.getAscent();
            int spaceWidth = metrics.stringWidth(" ");
            int xposition = 0;
            int yposition = ascent;

            // Fill the canvas with the background color
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);

            // Use the selected font
            g.setFont(getFont());

            // Tokenize the sample text
            StringTokenizer st = new StringTokenizer(FontPicker.sRes.getString("font.SampleString"), " ");
            while (st.hasMoreTokens()) {
                // Get the next word and its width (in pixels)
                String word = st.nextToken();
                int wordWidth = metrics.stringWidth(word);

                // Startover on a new line if doesn't fit
                if (xposition > 0 && xposition + wordWidth >= width) {
                    xposition = 0;
                    yposition += lineHeight;
                }

                // Text is drawn in the enabled or disabled style according to the owner's state.
                Decorations.drawLabel(g, word, xposition, yposition, false, enhancedPicker.fOwner.isEnabled());
                xposition += wordWidth + spaceWidth;
            }
        }
    }
}
