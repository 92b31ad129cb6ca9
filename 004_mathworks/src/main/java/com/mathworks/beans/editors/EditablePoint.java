/*
 * Wraps a java.awt.Point so a bean editor can reach its coordinates as the int properties x and y.
 * The constructor copies its argument, and a null argument gives the origin.
 */
package com.mathworks.beans.editors;

import java.awt.Point;

// Helper class:
public class EditablePoint {
   private Point fPoint = new Point();
   
   public EditablePoint(Point p) {
      if (p != null) {
         fPoint = new Point(p);
      } else{
         fPoint = new Point();
      }
   }

   // Returns a copy of the edited point.
   public Point getLocation() {
      return new Point(fPoint);
   }

   public void setXCoordinate(int x) {fPoint.x = x;}
   public int getXCoordinate() {return fPoint.x;}

   public void setYCoordinate(int y) {fPoint.y = y;}
   public int getYCoordinate() {return fPoint.y;}
}
