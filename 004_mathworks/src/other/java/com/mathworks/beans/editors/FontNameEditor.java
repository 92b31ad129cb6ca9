package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.GraphicsEnvironment;
import java.awt.Image;

/**
 * This class defines the editor for the FontName enum data type.  This
 * differs from the FontEditor in that it only lists system font names.
 * The FontEditor provides a full configurator for adjusting font style
 * and size.
 */
public class FontNameEditor extends MWPropertyEditorSupport implements EnhancedPropertyEditor {
    ////////////////////////////////////////////////////////////////
    // Local Variables
    ////////////////////////////////////////////////////////////////
    private static Image sIcon = null;
    /**
     * Font families are read once, at class load, and shared. getTags hands out this same array,
     * so a change to it is seen by every instance.
     */
    private static String[] sTags = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    /**
     * Returns the font name
     */
    public String getAsText() {
        return (String) getValue();
    }

    /**
     * Set the internal value
     */
    public void setAsText(String text) {
        // Any text is accepted as the value; it is not checked against sTags.
        setValue(text);
    }

    /**
     * Return a list of legal values
     */
    public String[] getTags(){
        return sTags;
    }

    /**
     * Return the icon for this editor
     */
    public Image getIcon(){
        if (sIcon == null) {
            // Create the icon for the editor
            sIcon = new MWImageResource("/com/mathworks/beans/editors/resources/EnumIcon.gif").getImage();
        }
        return sIcon;
    }
}
