package com.mathworks.beans.editors;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * POINTEDITOR -- A means of editing a Point in JavaBeans.
 *
 * POINTEDITOR is a simple means for editing Point's in JavaBeans. It makes
 * no attempt at making the point's fields editable. This is OK, many
 * times a simple editor which flags that a Point has been set is all
 * that's required.
 *
 */
public class PointEditor extends PropertyEditorSupport
    implements CompoundPropertyEditor
{
    private static Image sIcon = null;

    // //////////////////////////////////////////////////////////////
    // Methods declared by PropertyEditorSupport

    public String getAsText()
    {
        // A null point shows as empty text here, but paintValue draws "(x, y)" instead.
        String result = "";
        Point obj = (Point)getValue();
        if (obj != null)
            {
                result = "( " + obj.x + ", " + obj.y + " )";
            }
        return result;
    }

    // ////////////////////////////////////////////////////////////////
    // Methods for implementing CompoundPropertyEditor.

    /**
     * getIntrospectableValue returns an EditablePoint wrapping the current value
     */
    public Object getIntrospectableValue()
    {
        // Each call returns a new wrapper around the current value, which may be null. Edits reach
        // the property only through setIntrospectableValue.
        return new EditablePoint((Point)getValue());
    }

    /**
     * setIntrospectableValue sets the value to the location of the given
     * EditablePoint.
     */
    public void setIntrospectableValue(Object value)
    {
        if (value instanceof EditablePoint)
            {
                setValue(((EditablePoint)value).getLocation());
            }
        else if (value instanceof String)
            {
                // Anything other than an EditablePoint is rejected. A String is used as the
                // exception message, and null takes the message-less branch.
                throw new IllegalArgumentException((String)value);
            }
        else
            {
                throw new IllegalArgumentException();
            }
    }

    /**
     * isTopLevelEditable
     *
     * @return false. Bean box wants to display the *values* of points.
     */
    public boolean isTopLevelEditable()
    {
        return false;
    }

    // //////////////////////////////////////////////////////////////
    // Other Methods

    /**
     * Declares that we do our own painting.
     */
    public boolean isPaintable()
    {
        return true;
    }

    /**
     * We paint our status into the box we're allotted.
     */
    public void paintValue(Graphics gfx, Rectangle box)
    {
        Point value = (Point)getValue();
        String txt = "(x, y)";
        if (value != null)
            {
                txt = "( " + value.x + ", " + value.y + " )";
            }

        // Center text vertically.
        FontMetrics fm = gfx.getFontMetrics();
        // The baseline is the box top, plus half the space left after the ascent, plus the ascent.
        // Example: y 10, height 20, ascent 12 gives 10 + 4 + 12 = 26.
        int ty =
            box.y + ((box.height - fm.getAscent()) / 2) + fm.getAscent();
        gfx.drawString(txt, box.x, ty);
    }
}
