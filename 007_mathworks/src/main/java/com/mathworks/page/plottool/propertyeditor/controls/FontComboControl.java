package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGFontName;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * This control is used to display the font combo (only allowing for the selection of fonts)
 */
public class FontComboControl extends ComboControl {

    // The HG fonts, added to the list of system fonts when they are missing.
    protected static String[] sHGFonts = { "AvantGarde", "Bookman", "Courier", "Helvetica", 
        "Helvetica-Narrow", "MS Sans Serif", "New Century Schoolbook", "Palatino", 
        "Symbol", "Tahoma", "Times", "ZapfChancery", "ZapfDingbats" };
    
    /**
     * Built once and shared by all instances. It stays null until the first
     * postInitializeUsingPropContent call.
     */
    protected static String[] sAvailableFonts = null;
        
    //------------------------------------------------------------------------------------------
    /**
     * This constructor uses the property name and the parent name to create the control.
     */
    public FontComboControl(String propertyName, CellEditorListener editor, String parentName) {
        super(propertyName, editor, parentName);
    }
    
    /**
     * Sets a prototype value to the combo box
     * @param value
     */
    public void setPrototypeDisplayValue(Object value) {
        fCombo.setPrototypeDisplayValue(value);
    }
    
    //------------------------------------------------------------------------------------------
    /**
     * Sub-classes which expect the values to be derived from the property contents
     * use the value to fill the combo box. This function is not called until we are 
     * on the EDT.
     * 
     * @param value The object to look at to identify the possible values. 
     */
    protected void postInitializeUsingPropContent(Object value) {
        // The asserts check the input type only when assertions are enabled. The value itself
        // never affects which fonts are listed.
        assert SwingUtilities.isEventDispatchThread();
        // Add all of the possible values to the combo model
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        // The values are expected to be font names.
        if (value instanceof Object[] && ((Object[])value).length >= 1) {
            Object[] bases = (Object[])value;
            assert bases[0] instanceof HGFontName;
        } else {
            assert value instanceof HGFontName;
        }

        // Build the shared list of fonts if it does not exist yet.
        createDefaultFonts();
        
        for (String val : sAvailableFonts) {
            model.addElement(val);
        }           
        
        // Each call installs a fresh model, replacing any previous list.
        fCombo.setModel(model);
    }
    
    /**
     * Not synchronized. It is called only from postInitializeUsingPropContent, which asserts the
     * EDT, so the cache is built on that thread.
     */
    private static void createDefaultFonts() {
        if (sAvailableFonts == null) {
            List fontNames = FontUtils.getFontNames();
            Vector<String> fontVector = new Vector<String>(fontNames);
            
            // On the Mac only system fonts are listed. Elsewhere, each HG font missing from the
            // system list is appended once.
            if (!PlatformInfo.isMacintosh()) {
                // Add in the HG fonts if they do not exist on the system.
                for (String s : sHGFonts) {
                    if (!fontVector.contains(s)) {
                        fontVector.add(s);
                    }
                }
            }
            sAvailableFonts = new String[fontVector.size()];
            fontVector.copyInto(sAvailableFonts);
            
            // Sorted in String natural order, which is case-sensitive: all uppercase-initial names
            // come before lowercase ones.
            Arrays.sort(sAvailableFonts);
        }
                        
    }
        
    /**
     * Converts the HGFontName into a Java string to set in the combo editor.
     * 
     * @param value The value that is being converted (expecting an HGFontName). 
     */
    public String valueToString(Object value) {
        // Expects an HGFontName; any other value throws ClassCastException.
        return ((HGFontName)value).getFontName();
    }
    
    /**
     * Converts the String value obtained from the combo into an HGFontName.
     * @param value
     * @return
     */
    public Object stringToValue(final String value) {
        return new HGFontName(value);
    }
}
