/*
 * Edits a java.awt.Rectangle property as a compound value. getAsText shows it as read-only text.
 * Edits go through an IntrospectableRect: getIntrospectableValue wraps the current rectangle in
 * one, and setIntrospectableValue turns one back into a Rectangle for setValue.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

public class RectangleEditor extends PropertyEditorSupport 
        implements CompoundPropertyEditor {

    private static Image sIcon = null;

    public String getAsText() {
        String text = "";
        Rectangle rect = (Rectangle)getValue();
        // Example: a rectangle at (10, 20) sized 30 by 40 gives "[ 10 20 30 40 ]", and a null
        // value gives the empty string.
        if (rect != null)
            text = "[ " + rect.x + " " + rect.y + " " +
                                rect.width + " " + rect.height + " ]";
        return text;
    }

    public boolean isTopLevelEditable() { return false; }

    /**
     * Returns an Introspectable object corresponding to the current
     * Rectangle.
     */
    public Object getIntrospectableValue() {
        Object v = getValue();
        if (v == null)
            return null;
        return new IntrospectableRect((Rectangle)v);
    }

    /**
     * Installs the new IntrospectableRect.
     */
    public void setIntrospectableValue(Object v) {
        if (v instanceof IntrospectableRect) {
            setValue(((IntrospectableRect)v).rectValue());
        } else if (v instanceof String) {
            // A String argument becomes the exception message; any other non-IntrospectableRect
            // argument, null included, fails with no message.
            throw new IllegalArgumentException((String)v);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
