/*
 * Stores a location and bounds in private objects, copying values in and out so callers never
 * share them; it never reports maximized or showing, and pack does nothing.
 */
package com.mathworks.hg.peer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class FigureFrameProxyBaseAdapter implements FigureFrameProxyBase {
   private Point fLocation = new Point(0,0);
   private Rectangle fBounds = new Rectangle(0,0,0,0);

   public void setLocation(Point p_) {
      fLocation.setLocation(p_);
   }

   public Point getLocation() {
      return new Point(fLocation);
   }

   public void setBounds(Rectangle rect_) {
      fBounds.setBounds(rect_);
   }

   public Rectangle getBounds() {
      return new Rectangle(fBounds);
   }

   public void pack() {}

   public boolean isMaximized() {return false;}

   public boolean isShowing(){return false;}

   public Insets getInsets(){assert false; return null;}

}
