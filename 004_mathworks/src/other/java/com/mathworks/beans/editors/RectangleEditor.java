package com.mathworks.beans.editors;

import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * <P>Rectangle Editor
 *
 */
public class RectangleEditor
        extends PropertyEditorSupport
        implements CompoundPropertyEditor {

    /**
     * Image to show in property sheet next to the editor button.
     */
    private static Image sIcon = null;

    /**
     * Converts the rectangle to a vector form.
     * @return Rectangle value in [xpos ypos width height] array form.
     */
    public String getAsText() {
        String returnValue = "";
        Rectangle rectangle = (Rectangle) getValue();

        if (rectangle != null) {
            // Example: Rectangle(1, 2, 30, 40) gives "[ 1 2 30 40 ]"; a null value gives "".
            returnValue = "[ " + rectangle.x + " "
                    + rectangle.y + " "
                    + rectangle.width + " "
                    + rectangle.height
                    + " ]";
        }
        return returnValue;
    }

    /**
     * The rectangle is not editable as a whole, only through its parts.
     */
    public boolean isTopLevelEditable() {
        // Editing happens only through the parts exposed by getIntrospectableValue.
        return false;
    }

    /*
      * CompoundPropertyEditor interface.
      */

    /**
     * Returns the actual editable object, an IntrospectableRect.
     *
     */
    public Object getIntrospectableValue() {
        return new IntrospectableRect((Rectangle) getValue());
    }

    /**
     * Allows the user to set the value using an IntrospectableRect, which
     * just has Integer properties for Rectangle-like data that can be
     * introspected.
     *
     */
    public void setIntrospectableValue(Object v) {
        if (v instanceof IntrospectableRect) {
            IntrospectableRect ir = (IntrospectableRect) v;
            setValue(ir.rectValue());
        } else if (v instanceof String) {
            // A String argument becomes the exception message; any other type, including null,
            // throws with no message.
            throw new IllegalArgumentException((String) v);
        } else {
            throw new IllegalArgumentException();
        }
    }

} // end RectangleEditor
