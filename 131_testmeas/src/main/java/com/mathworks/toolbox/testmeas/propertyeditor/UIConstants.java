/*
 * Holds shared widget sizes and loads the toolbox resource bundle once, when the class is first
 * used.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJOptionPane;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class UIConstants {
    /**
     * Column counts passed to the text fields and to the spinner's editor field.
     */
    public static final int TEXT_FIELD_WIDTH = 18;
    public static final int SPINNER_WIDTH = 8;
    
    private static ResourceBundle sResource;
    static {
        // load resource bundle
        try {
            sResource = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.util.resource.RES_TMUTIL");
        } catch(Exception e) {
            MJOptionPane.showMessageDialog(null,
                                           "A file required for this toolbox is missing. Please reinstall the product and try again.",
                                           "Missing File",
                                           JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return static resource bundle.
     */
    public static ResourceBundle getResourceBundle() {
        return sResource;
    }
}
