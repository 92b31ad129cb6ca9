package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * EnhancedFontPicker provides a font selecting panel which includes a label with
 * choices of font names, style, and point size as well as panel containing a
 * MultilineLabel with some example text.
 * <p>
 * For more information on FontPicker, see:
 * <ul>
 * <li>{@link FontPicker}</li>
 * <li>{@link BasicFontPicker}</li>
 * </ul>
 * </p>
 */
class EnhancedFontPicker extends MJPanel {

    private FontPicker fOwner;
    private BasicFontPicker fBasicPicker;
    private MJPanel fGroup;
    private MJMultilineLabel fSample;

    /**
     * EnhancedFontPicker constructor.
     * @param owner the FontPicker this EnhancedFontPicker is part of.
     * @param fontList an array of font names (Strings) offered by the picker.
     */
    EnhancedFontPicker(FontPicker owner, String[] fontList) {
        fOwner = owner;

        setLayout(new BorderLayout(0, 4));

        // Always uses the long layout; the owner's layout hint is ignored here.
        fBasicPicker = new BasicFontPicker(owner, FontPicker.LONG_LAYOUT, fontList);

        fGroup = new MJPanel(new BorderLayout());
        fGroup.setName("SampleLabel");
        TitledBorder tb =  BorderFactory.createTitledBorder(new EtchedBorder(),
                FontPicker.sRes.getString("font.SampleLabel"));
        fGroup.setBorder(tb);

        fSample = new MJMultilineLabel(FontPicker.sRes.getString("font.SampleString"), true);
        fSample.getAccessibleContext().setAccessibleName(FontPicker.sRes.getString("font.acc.sample"));
        fGroup.add(fSample, BorderLayout.CENTER);

        add(fGroup, BorderLayout.CENTER);
        // The choice controls sit on top, and the sample fills the remaining space.
        add(fBasicPicker, BorderLayout.NORTH);

        updateControls();
    }

    /**
     * Adds a name prefix to all the components of the EnhancedFontPicker.
     * 
     * @param n
     *            String prefix to add to the component names
     */
    public void setNamesWithPrefix(String n) {
        fBasicPicker.setNamesWithPrefix(n);
        fSample.setName(n + "SampleText");
    }

    /**
     * Antialiasing affects only the sample text, not the choice controls.
     */
    void setAntialiased(boolean state) {
        fSample.setAntialiased(state);
    }

    boolean isAntialiased() {
        return fSample.isAntialiased();
    }

    /**
     * Mirrors the owner's enabled state onto the sample and its group. The sample is drawn in the
     * selected font converted by FontPrefs.
     */
    protected void updateControls() {
        fBasicPicker.updateControls();

        fSample.setEnabled(fOwner.isEnabled());
        fGroup.setEnabled(fOwner.isEnabled());
        fSample.setFont(FontPrefs.convertPointToJavaFont(fOwner.getSelectedFont()));
        fSample.repaint();
    }

}
