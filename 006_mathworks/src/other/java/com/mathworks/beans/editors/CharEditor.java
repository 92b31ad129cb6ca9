package com.mathworks.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for char types. Null or empty text is stored as
 * the character with value zero.
 */
public class CharEditor extends PropertyEditorSupport {

    /**
     * A null value gives null text, not an empty string.
     */
    public String getAsText() {
        String s = null;
        Character  c = (Character)getValue();
        if (c != null) s = c.toString();
        return s;
    }
    
    public void setAsText(String text) {
        Character c = new Character('\0');
        // Only the first character is kept, so "abc" stores 'a'.
        if (text != null && text.length() > 0) {
            c  = new Character(text.charAt(0));
        }
        setValue(c);
    }
}
