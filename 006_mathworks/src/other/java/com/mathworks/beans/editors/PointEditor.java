/*
 * Shows and paints a java.awt.Point as "( x, y )". For nested editing it wraps the point in an
 * EditablePoint, whose location is written back as the new value.
 */
package com.mathworks.beans.editors;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

public class PointEditor 
    extends PropertyEditorSupport
    implements CompoundPropertyEditor
{
    // PropertyEditor implementation
    public String getAsText()
    {
        Point point = (Point)getValue();
        // A null point reads as an empty string here, but paintValue draws the "(x, y)"
        // placeholder for it.
        String val = "";

        if ( point != null )
            val = "( " + point.x + ", " + point.y + " )";

        return val;
    }

    // CompoundPropertyEditor implementation

    public Object getIntrospectableValue()
    {
        return new EditablePoint( (Point)getValue() );
    }

    /**
     * Only an EditablePoint is accepted; a String is passed on as the exception message, and
     * anything else gets none.
     */
    public void setIntrospectableValue( Object obj )
    {
        if ( obj instanceof EditablePoint )
            setValue( ((EditablePoint)obj).getLocation() );
        else if ( obj instanceof String )
            throw new IllegalArgumentException( (String)obj );
        else
            throw new IllegalArgumentException();
    }

    public boolean isTopLevelEditable()
    {
        return false;
    }


    // PropertyEditorSupport overrides
    public boolean isPaintable()
    {
        return true;
    }

    public void paintValue( Graphics gfx, Rectangle box )
    {
        Point point = (Point)getValue();
        String val = "(x, y)";

        if ( point != null )
            val = "( " + point.x + ", " + point.y + " )";

        FontMetrics fm = gfx.getFontMetrics();
        // Centres the text's ascent in the box. For example, box.y 0, height 20 and ascent 12 put
        // the baseline at 0 + 4 + 12 = 16.
        int yPos = box.y + (box.height - fm.getAscent()) / 2 + fm.getAscent();
        gfx.drawString( val, box.x, yPos );
    }

    // MWPropertyEditor Implementation
    private static Image sIcon = null;

}
