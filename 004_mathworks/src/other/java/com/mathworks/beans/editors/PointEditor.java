/*
 * Edits a java.awt.Point as a compound value. The property sheet works on an editable wrapper from
 * getIntrospectableValue, and setIntrospectableValue copies the wrapper's location back as the new
 * value.
 */
package com.mathworks.beans.editors;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * A property editor for java.awt.Point whose getAsText method returns
 * a string in the form "( x, y )".
 */

public class PointEditor extends PropertyEditorSupport
                         implements CompoundPropertyEditor
{
  private static Image sIcon = null;

  @Override
  public String	getAsText()
  {
    Point p = (Point) getValue();
    String text = "";
    if(p != null)
    {
      text = "( " + p.x + ", " + p.y + " )";
    }
    return text;
  }

  public Object getIntrospectableValue()
  {
    return new EditablePoint((Point) getValue());
  }

  public void setIntrospectableValue(Object value)
  {
    if (value instanceof EditablePoint)
    {
      setValue(((EditablePoint) value).getLocation());
    }
    else if (value instanceof String)
    {
      // A string is rejected with the string itself as the message; only the wrapper type is
      // accepted.
      throw new IllegalArgumentException((String) value);
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public boolean isTopLevelEditable()
  {
    return false;
  }

  @Override
  public boolean isPaintable()
  {
    return true;
  }

  @Override
  public void paintValue(Graphics gfx, Rectangle box)
  {
    String text = "(x, y)";
    Point p = (Point) getValue();
    if(p != null)
    {
      text = "( " + p.x + ", " + p.y + " )";
    }
    FontMetrics fm = gfx.getFontMetrics();
    // Centers the text vertically by its baseline: with box.y 10, height 20 and ascent 12, the
    // baseline is 10 + 4 + 12 = 26.
    int textY =  box.y + (box.height - fm.getAscent()) / 2 + fm.getAscent();
    gfx.drawString(text, box.x, textY);
  }
}
