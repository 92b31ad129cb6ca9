package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * This class defines the editor for the font data types
 */
public class FontEditor extends MWPropertyEditorSupport {
    ////////////////////////////////////////////////////////////////
    // Local Variables
    ////////////////////////////////////////////////////////////////
    private static Image sIcon = null;

    // Use a single font picker throughout
    private FontPicker  fPicker;

    /**
     * Returns a string describing font. For example:
     * Helvetica, 10 point, bold, italic.
     */
    public String getAsText() {
        // With no value this returns a single space, not an empty string.
        String text = " ";
        IntrospectableFont fontvalue = (IntrospectableFont) getIntrospectableValue();
        if (fontvalue != null) {
            text = fontvalue.getName();
            // Example: bold Dialog at size 12 gives "Dialog, 12 point, bold".
            text += ", " + fontvalue.getSize() + " point";
            if (fontvalue.isBold()) {
                text += ", bold";
            }
            if (fontvalue.isItalic()) {
                text += ", italic";
            }
        }
        return text;
    }

    /**
     * Returns true since this editor supports a custom editor
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        if (fPicker == null) {
            // Created once with the enhanced UI and reused; later calls only reset its selection.
            fPicker = new FontPicker(null, true);
        }

        Font value = (Font) getValue();
        if (value == null) {
            // Fallback is Dialog, plain (style 0 is Font.PLAIN), size 12, when no value is set.
            value = new Font("Dialog", 0, 12);
        }
        fPicker.setSelectedFont(value);

        return fPicker;
    }

    public Image getIcon() {
        if (sIcon == null) {
            // Create the icon for the editor
            sIcon = new MWImageResource("/com/mathworks/beans/editors/resources/FontIcon.gif").getImage();
        }
        return sIcon;
    }

    /**
     * Indicates that the table model element in the Property tree can be expanded
     */
    public boolean canExpand() {
        return true;
    }

    /**
     *  Indicates that the object returned by getIntrospectableValue
     *  has a subset of IntrospectionSupportedTypes.
     */
    public Object getIntrospectableValue() {
        IntrospectableFont result = null;
        if (getValue() != null) {
            // A new wrapper is built on each call, so edits to it change the value only when
            // passed to setIntrospectableValue.
            result = new IntrospectableFont((Font) getValue());
        }
        return result;
    }

    /**
     *  Takes an object returned by getIntrospectableValue and
     *  returns an AWT Object that the user defined setValue expects and
     *  passes that to setValue.
     */
    public void setIntrospectableValue(Object value) {
        // A String argument is rejected with the string as the exception message.
        if (value instanceof IntrospectableFont) {
            setValue(((IntrospectableFont) value).fontValue());
        } else if (value instanceof String) {
            throw new IllegalArgumentException((String) value);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Font editor supports apply operation by default
     */
    public boolean canApply() {
        return true;
    }

    /**
     * When apply is selected, grab the values from the editor.
     */
    public void apply() {
        // Before getCustomEditor has run, apply keeps the current value.
        setValue(fPicker != null ? fPicker.getSelectedFont() : getValue());
    }
}
