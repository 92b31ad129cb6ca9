package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

//========================================================================================
public class FontEditor extends MWPropertyEditorSupport {
    private static Image sIcon = null;
    private FontPicker fPicker;

    public String getAsText() {
        // Build up a string of multiple settings
        String result = " ";

        IntrospectableFont font = (IntrospectableFont)getIntrospectableValue();

        // Sometimes we come in here with the font set to null.
        if (font != null) {
            // For a bold italic 12-point Dialog font this builds "Dialog, 12 point, bold, italic".
            result = font.getName() + ", " + font.getSize() + " point";
            if (font.isBold()) {
                result += ", bold";
            }
            if (font.isItalic()) {
                result += ", italic";
            }
        }
        return result;
    }

    /**
    * This editor uses a custom editor.
    */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
    * This editor uses a custom editor.
    */
    public Component getCustomEditor() {
        if (fPicker == null) {
            // The picker is created once, with the sample layout, and reused on later calls.
            fPicker = new FontPicker(null, true);
        }

        // Move the value's state to the custom editor.
        Font font = (Font)getValue();
        // With no value yet, the picker starts at plain 12-point Dialog.
        if (font == null) font = new Font("Dialog", Font.PLAIN, 12);
        fPicker.setSelectedFont(font);
        
        return fPicker;
    }

    /** Property icon. */
    public Image getIcon()  {
        if (sIcon == null) {
            sIcon = 
                new MWImageResource("/com/mathworks/beans/editors/resources/FontIcon.gif").getImage();
        }
        return sIcon;
    }

    public boolean canExpand() {
        return true;
    }

    public Object getIntrospectableValue() {
        IntrospectableFont result = null;
        
        // Sometimes we come through here with the value still null.
        if (getValue() != null) {
            // Each call wraps the current font in a new IntrospectableFont.
            result = new IntrospectableFont((Font) getValue());
        }
        
        return result;
    }

    public void setIntrospectableValue(Object value) {
        // Only an IntrospectableFont is accepted. A rejected String becomes the exception message.
        if (value instanceof IntrospectableFont) {
            setValue(((IntrospectableFont)value).fontValue());
        } else if (value instanceof String) {
            throw new IllegalArgumentException((String)value);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public boolean canApply() {
        return true;
    }

    public void apply() {
        // If the custom editor was never opened, apply keeps the current value.
        setValue(fPicker != null ? fPicker.getSelectedFont() : getValue());
    }
    
}
