/*
 * Holds a private copy of a Rectangle and exposes x, y, width and height as bean properties. The
 * constructor and rectValue both copy, so edits made through the setters never reach the caller's
 * rectangle until rectValue is read.
 */
package com.mathworks.beans.editors;

import java.awt.Rectangle;

public class IntrospectableRect
{
  private Rectangle fRect;

  public IntrospectableRect(Rectangle r)
  {
    fRect = new Rectangle(r);
  }

  public Rectangle rectValue()
  {
    return new Rectangle(fRect);
  }


  public int getX()
  {
    return fRect.x;
  }

  public void setX(int x)
  {
    fRect.x = x;
  }


  public int getY()
  {
    return fRect.y;
  }

  public void setY(int y)
  {
    fRect.y = y;
  }


  public int getWidth()
  {
    return fRect.width;
  }

  public void setWidth(int x)
  {
    fRect.width = x;
  }


  public int getHeight()
  {
    return fRect.height;
  }

  public void setHeight(int y)
  {
    fRect.height = y;
  }

}
