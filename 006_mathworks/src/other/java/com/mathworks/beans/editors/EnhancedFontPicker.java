package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------------------
/**
 * A more richly featured font picker - includes a gui sample of the selectedFont
 * below the basic font selections.
 */
class EnhancedFontPicker extends MWPanel {
    /**
     * The owner holds the selected font and the enabled state; every refresh reads both from it.
     */
    private FontPicker      fOwner;
    private BasicFontPicker fBasicPicker;
    private FontSample      fSample;
    private MWGroupbox      fGroup;

    /**
     * Builds the basic selections plus a sample display.
     */
    EnhancedFontPicker(FontPicker owner) {
        fOwner = owner;

        // Basice component and layout.
        setLayout(new BorderLayout(0 /* hgap */, 4 /* vgap */));

        // Create the basic font picker.
        fBasicPicker = new BasicFontPicker(owner);

        // Create the sample display.
        fGroup = new MWGroupbox(FontPicker.sRes.getString("font.SampleLabel"));
        // The name identifies this groupbox by key, independent of the localized title.
        fGroup.setName("SampleLabel");
        fGroup.setLayout(new BorderLayout());
        fSample = new FontSample();
        fGroup.add(fSample, BorderLayout.CENTER);
        // The sample sits in CENTER so it takes all leftover space, while the basic picker in
        // NORTH keeps its preferred height.
        add(fGroup, BorderLayout.CENTER);

        // Add the basic font picker.
        add(fBasicPicker, BorderLayout.NORTH);

        // Finish off setting up the controls.
        updateControls();
    }

    /** Responsible for keeping the gui state consistent with the current selectedFont selection. */
    protected void updateControls() {
        // Tell the basic font picker to redo its state.
        fBasicPicker.updateControls();

        // Now update the sample
        fSample.setEnabled(fOwner.isEnabled());
        // The sample and its group follow the owner's enabled state, not this panel's.
        fGroup.setEnabled(fOwner.isEnabled());
        // This must run before repaint so the sample is drawn with the newly selected font.
        fSample.setFont(fOwner.getSelectedFont());
        fSample.repaint();
    }

    //........................................................................................
    /**
     * Draws the selected font to a sample text display area.
     */
    private class FontSample extends MWCanvas {

        /** The only constructor. */
        FontSample() {
            super(120, 60);
            // This is a placeholder font until updateControls applies the owner's font.
            setFont(Decorations.getFont(0));
        }

        /** Paints the sample display. */
        public void paint(Graphics g) {
            // Constants and initializations.
            int width = getSize().width;
            int height = getSize().height;
            FontMetrics fm = getFontMetrics(getFont());
            int lineHeight = fm.getHeight();
            // Starting at the ascent puts the first line's baseline so its tallest glyphs touch
            // the top edge.
            int yOffset = fm.getAscent();
            int spaceWidth = fm.stringWidth(" ");

            // Clear the area
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);

            // Start with the xOffset at the left, and the yOffset at the top.
            g.setFont(getFont());
            int xOffset = 0;

            StringTokenizer st = new StringTokenizer(FontPicker.sRes.getString("font.SampleString"), " ");
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                int wordWidth = fm.stringWidth(word);

                // Wrap to the next line when the word doesn't fit.
                if (xOffset > 0 && xOffset + wordWidth >= width) {
                    xOffset = 0;
                    yOffset += lineHeight;
                }

                // Draw the string.
                Decorations.drawLabel(g, word, xOffset, yOffset, false, fOwner.isEnabled());

                // Each word advances the pen by its own width plus one space. The trailing space
                // after the last word is never drawn.
                xOffset += (wordWidth + spaceWidth);
            }
        }
    }
}
