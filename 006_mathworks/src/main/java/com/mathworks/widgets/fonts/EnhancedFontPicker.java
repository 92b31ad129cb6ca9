package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

//=======================================================================
//          EnhancedFontPicker
//=======================================================================
class EnhancedFontPicker extends MJPanel
{
    private FontPicker          fOwner;
    private BasicFontPicker     fBasicPicker;
    private MJPanel             fGroup;
    private MJMultilineLabel    fSample;
    

    //------------------------ EnhancedFontPicker ----------------------
    //
    // Enhanced font picker is a basic font picker with a sample area.
    //
    //
    // For accessibility purposes, a number of controls need to be named.  These
    // will default to the component names, but an option is provided to set the
    // names to something more meaningful (e.g. if multiple font pickers were used).
    //
    //------------------------------------------------------------------
    EnhancedFontPicker(FontPicker aFontPicker,
                                      String[] names)
    {
        // Save the owner (used all over)
        fOwner = aFontPicker;
        
        // Construct the panel
        setLayout(new BorderLayout(0, 4));

        // Construct the basic font picker
        fBasicPicker = new BasicFontPicker(fOwner, FontPicker.LONG_LAYOUT, names);

        // Construct the sample area
        fGroup = new MJPanel(new BorderLayout());
        // This fixed name is not touched by setNamesWithPrefix; only the sample text gets the
        // prefix.
        fGroup.setName("SampleLabel");
        TitledBorder titledBorder = BorderFactory.createTitledBorder(
            new EtchedBorder(), FontPicker.sRes.getString("font.SampleLabel"));
        fGroup.setBorder(titledBorder);
        // The sample string and its title come from the FontPicker resource bundle.
        fSample = new MJMultilineLabel(FontPicker.sRes.getString("font.SampleString"), true);

        fSample.getAccessibleContext().setAccessibleName(FontPicker.sRes.
            getString("font.acc.sample"));

        fGroup.add(fSample, BorderLayout.CENTER);

        add(fGroup, BorderLayout.CENTER);
        // The picker row sits on top and the sample fills the rest, separated by the 4-pixel
        // vertical gap of the BorderLayout.
        add(fBasicPicker, BorderLayout.NORTH);
        // Update the controls.
        updateControls();
    }
    
    public void setNamesWithPrefix(String prefix)
    {
        fBasicPicker.setNamesWithPrefix(prefix);
        
        // The group panel keeps "SampleLabel"; only the sample text component is renamed.
        fSample.setName(prefix + "SampleText");
    }

    //------------------------ setAntialiased =====-------------------------
    //
    // Set whether the sample text is antialiased
    //
    //----------------------------------------------------------------------
    void setAntialiased(boolean antialias)
    {
        // Antialiasing affects only the sample text, not the combo boxes.
        fSample.setAntialiased(antialias);
    }
    
    //------------------------ isAntialiased -=====-------------------------
    //
    // Return whether the sample text is antialiased
    //
    //----------------------------------------------------------------------
    boolean isAntialiased()
    {
        return fSample.isAntialiased();
    }
    
    //------------------------ updateControls ---=====-----------------------
    // Update the controls with the current font
    //----------------------------------------------------------------------
    protected void updateControls()
    {
        // The basic picker is refreshed first, then the sample's enabled state and font follow the
        // owner.
        fBasicPicker.updateControls();
        
        // Set the context
        fSample.setEnabled(fOwner.isEnabled());
        fGroup.setEnabled(fOwner.isEnabled());
        
        Font f = fOwner.getSelectedFont();
        // The sample shows the font converted by FontPrefs.convertPointToJavaFont, while the
        // combos show the unconverted name, style and size.
        fSample.setFont(FontPrefs.convertPointToJavaFont(f));
        fSample.repaint();
    }
}
