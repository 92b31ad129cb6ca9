/*
 * Wraps a private Dimension copy so that its width and height can be edited as bean properties. A
 * null argument leaves the 0 by 0 default, and sizeValue returns a fresh copy.
 */
package com.mathworks.beans.editors;

import java.awt.Dimension;

public class IntrospectableSize
{
  private Dimension fDimension = new Dimension();

  public IntrospectableSize(Dimension d)
  {
    if (d != null)
    {
      fDimension = new Dimension(d);
    }
  }

  public Dimension sizeValue()
  {
    return new Dimension(fDimension);
  }


  public void setWidth(int x)
  {
    fDimension.width = x;
  }

  public int getWidth()
  {
    return fDimension.width;
  }

  public void setHeight(int y)
  {
    fDimension.height = y;
  }

  public int getHeight()
  {
    return fDimension.height;
  }

}
