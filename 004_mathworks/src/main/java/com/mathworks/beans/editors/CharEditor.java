package com.mathworks.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * This class is a PropertyEditor that manages editing values of type Character.
 * Only the first character of the edited text is used.
 */
public class CharEditor extends PropertyEditorSupport {

    /**
     * This method returns the property value as a String.
     * 
     * @return A single-character string with the value of the property, or
     *         null if there is no value.
     */
    public String getAsText() {
        // A value that is not a Character throws ClassCastException here.
        Character c = (Character) getValue();
        String chars = null;
        if (c != null) {
            chars = c.toString();
        }

        return chars;
    }

    /**
     * This method is used to set the property value from a String.
     * 
     * @param s The new property value; a null or empty string sets '\0'.
     */
    public void setAsText(String s) {
        // Null or empty text gives '\0', not null, so getAsText then returns a one-character
        // string. Extra characters are dropped, e.g. "abc" gives 'a'.
        Character newValue = new Character('\0');
        if (s != null && s.length() > 0) {
            newValue = new Character(s.charAt(0));
        }

        setValue(newValue);
    }
}
