/*
 * Shows a java.awt.Rectangle as "[ x y width height ]". It edits the rectangle through an
 * IntrospectableRect wrapper, whose rectValue becomes the new value.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

public class RectangleEditor 
    extends PropertyEditorSupport
    implements CompoundPropertyEditor
{
    // PropertyEditor implementation
    public String getAsText()
    {
        Rectangle point = (Rectangle)getValue();
        String val = "";

        // For example, Rectangle(1, 2, 30, 40) reads as "[ 1 2 30 40 ]", and null reads as an
        // empty string.
        if ( point != null )
            val = "[ " + point.x + " " + point.y + " " + point.width +
                " " + point.height + " ]";

        return val;
    }

    // CompoundPropertyEditor implementation
    public boolean isTopLevelEditable()
    {
        return false;
    }

    public Object getIntrospectableValue()
    {
        return new IntrospectableRect( (Rectangle)getValue() );
    }

    /**
     * Any other object is rejected, with a String passed on as the exception message.
     */
    public void setIntrospectableValue( Object obj )
    {
        if ( obj instanceof IntrospectableRect )
            setValue( ((IntrospectableRect)obj).rectValue() );
        else if ( obj instanceof String )
            throw new IllegalArgumentException( (String)obj );
        else
            throw new IllegalArgumentException();
    }

    // MWPropertyEditor Implementation
    private static Image sIcon = null;
}
