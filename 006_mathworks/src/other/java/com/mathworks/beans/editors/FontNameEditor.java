package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.GraphicsEnvironment;
import java.awt.Image;

/**
 * PropertyEditor that lets you choose among the locally installed system fonts.
 */
public class FontNameEditor extends MWPropertyEditorSupport
    implements EnhancedPropertyEditor
{
    private static Image    sIcon = null;
    private static String[] sTags;

    static {
        // Font families are read once, when the class loads, and shared by all instances. Fonts
        // installed later do not appear.
        GraphicsEnvironment ge = 
            GraphicsEnvironment.getLocalGraphicsEnvironment();
        sTags = ge.getAvailableFontFamilyNames();
    }

    public String getAsText() {
        // The value must be a String or null; anything else throws ClassCastException.
        return (String)getValue();
    }

    /** Set the name of the font. */
    public void setAsText(String text) {
        setValue(text);
    }

    public String[] getTags() {
        // This returns the shared array itself, not a copy.
        return sTags;
    }

    /** 
    * Return our own little icon.
    */
    public Image getIcon() {
        if (sIcon == null) {
            sIcon = 
                new MWImageResource("/com/mathworks/beans/editors/resources/EnumIcon.gif").getImage();
        }
        return sIcon;
    }

}
