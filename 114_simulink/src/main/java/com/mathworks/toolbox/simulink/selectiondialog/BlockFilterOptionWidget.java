/*
 * Specializes the filter option widget for blocks by passing a localized block-name string, which
 * the parent stores as its name label text, replacing its default, before building its labels.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class BlockFilterOptionWidget extends FilterOptionWidget
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    /**
     * Override construction to supply the label for this panel.
     * 
     */
    public BlockFilterOptionWidget()
    {
        // The bundle is static, so it is loaded when the class initializes, before this
        // constructor runs; a missing key makes getString throw MissingResourceException.
        super(sRes.getString("string.BlockName"));
    }


    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------
    private static ResourceBundle sRes = 
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

}
