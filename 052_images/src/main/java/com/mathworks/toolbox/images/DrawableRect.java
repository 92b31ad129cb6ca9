package com.mathworks.toolbox.images;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

// Static helpers for painting a rectangle outline that is white on the
// inside and black on the outside, optionally with crosshair ticks
// at the middle of each side.

public class DrawableRect  {

  /**
   * Both outline passes and every crosshair line use this one-pixel stroke.
   */
  private static final int STROKE_THICKNESS = 1;

  private static final Stroke RECT_STROKE = new BasicStroke(STROKE_THICKNESS);

  //  ------ crosshair-painting preferences
  static final float XHAIR_LENGTH = 15;
  /**
   * Compared by isRectTiny against both sides, in the units of the rectangle passed in.
   */
  private static final int XHAIR_MIN_RECT_SIDE = 10;
  /**
   * One tick per side, each a white line flanked by two black ones, hence 4 and 8.
   */
  private static final int NUM_WHITE_LINES = 4,
                           NUM_BLACK_LINES = 8;

  // crosshair-painting globals
  private static Line2D[] whiteXHairLines = new Line2D[NUM_WHITE_LINES];
  /**
   * Both arrays are overwritten by each drawRectWithXHair call and read right after, so no other
   * call may run in between.
   */
  private static Line2D[] blackXHairLines = new Line2D[NUM_BLACK_LINES];


  // draws a two-pixel-wide boundary (white inside, black outside)
  static void draw(Rectangle2D pRect, Graphics2D g2d) {
    // 1px-wide white line on the inside,
    // 1px-wide black line on the outside
    Rectangle2D rectInside = findRectInside(pRect);
    // White goes on the inner rect, black on a rect one pixel larger all round. Example:
    // (10,10,20,20) gives inside (10,10,19,19) and outside (9,9,21,21).
    g2d.setPaint(Color.white);
    g2d.setStroke(RECT_STROKE);
    g2d.draw(rectInside);

    g2d.setPaint(Color.black);
    g2d.setStroke(RECT_STROKE);
    g2d.draw(findRectOutside(rectInside));

  }
  
  // draws a boundary similar to draw()'s, plus
  // a short crosshair tick at the middle of each side
  static void drawRectWithXHair(Rectangle2D pRect, Graphics2D g2d) {
    draw(pRect, g2d);

    // Draw the little crosshair that caps each boundary side.
    setXHairLines(findRectOutside(findRectInside(pRect)));

    g2d.setPaint(Color.white);
    g2d.setStroke(RECT_STROKE);
    drawXHairLines(g2d, whiteXHairLines);

    g2d.setPaint(Color.black);
    g2d.setStroke(RECT_STROKE);
    drawXHairLines(g2d, blackXHairLines);

  }
  
  /**
   * Fills every slot: top uses white 0 and black 0,1; bottom white 1 and black 2,3; left white 2
   * and black 4,5; right white 3 and black 6,7.
   */
  private static void setXHairLines(Rectangle2D r) {
    // each tick is a white line flanked by two black lines,
    // extending outward from the middle of a side
    double xMin = r.getX(), yMin = r.getY();
    double xMax = xMin + r.getWidth();
    double yMax = yMin + r.getHeight();

    Point2D pt1 = new Point2D.Double(0d,0d),
            pt2 = new Point2D.Double(0d,0d),
            pt3 = new Point2D.Double(0d,0d),
            pt4 = new Point2D.Double(0d,0d);
    double xMid=xMin + r.getWidth()/2d,
           yMid=yMin + r.getHeight()/2d;

    pt1.setLocation(xMid, yMin);
    pt2.setLocation(xMid, yMin - XHAIR_LENGTH);
    whiteXHairLines[0] = new Line2D.Double(pt1, pt2);
    pt1.setLocation(xMid - 1d, yMin);
    pt2.setLocation(xMid - 1d, yMin - XHAIR_LENGTH);
    pt3.setLocation(xMid + 1d, yMin);
    pt4.setLocation(xMid + 1d, yMin - XHAIR_LENGTH);
    blackXHairLines[0] = new Line2D.Double(pt1, pt2);
    blackXHairLines[1] = new Line2D.Double(pt3, pt4);

    pt1.setLocation(xMid, yMax);
    pt2.setLocation(xMid, yMax + XHAIR_LENGTH);
    whiteXHairLines[1] = new Line2D.Double(pt1, pt2);
    pt1.setLocation(xMid - 1d, yMax);
    pt2.setLocation(xMid - 1d, yMax + XHAIR_LENGTH);
    pt3.setLocation(xMid + 1d, yMax);
    pt4.setLocation(xMid + 1d, yMax + XHAIR_LENGTH);
    blackXHairLines[2] = new Line2D.Double(pt1, pt2);
    blackXHairLines[3] = new Line2D.Double(pt3, pt4);

    pt1.setLocation(xMin, yMid);
    pt2.setLocation(xMin - XHAIR_LENGTH, yMid);
    whiteXHairLines[2] = new Line2D.Double(pt1, pt2);
    pt1.setLocation(xMin, yMid - 1d);
    pt2.setLocation(xMin - XHAIR_LENGTH, yMid - 1d);
    pt3.setLocation(xMin, yMid + 1d);
    pt4.setLocation(xMin - XHAIR_LENGTH, yMid + 1d);
    blackXHairLines[4] = new Line2D.Double(pt1, pt2);
    blackXHairLines[5] = new Line2D.Double(pt3, pt4);

    pt1.setLocation(xMax, yMid);
    pt2.setLocation(xMax + XHAIR_LENGTH, yMid);
    whiteXHairLines[3] = new Line2D.Double(pt1, pt2);
    pt1.setLocation(xMax, yMid - 1d);
    pt2.setLocation(xMax + XHAIR_LENGTH, yMid - 1d);
    pt3.setLocation(xMax, yMid + 1d);
    pt4.setLocation(xMax + XHAIR_LENGTH, yMid + 1d);
    blackXHairLines[6] = new Line2D.Double(pt1, pt2);
    blackXHairLines[7] = new Line2D.Double(pt3, pt4);

  }
  
  /**
   * Every element must be non-null; setXHairLines fills them all before each draw.
   */
  private static void drawXHairLines(Graphics2D g2d, Line2D[] lines) {
    for (int i = 0; i < lines.length; i++)
      g2d.draw(lines[i]);
  }

  // true if both sides are shorter than XHAIR_MIN_RECT_SIDE
  static boolean isRectTiny(Rectangle2D r) {
    // Tiny only when both sides fall short; a rect 5 wide and 50 tall is not tiny.
    if (r.getWidth() < XHAIR_MIN_RECT_SIDE && r.getHeight() < XHAIR_MIN_RECT_SIDE) return true;
    else return false;
  }

  // shrinks the rectangle by one pixel at the bottom-right
  private static Rectangle2D findRectInside(Rectangle2D pRect) {
    return new Rectangle2D.Double(pRect.getX(),
                    pRect.getY(),
                    pRect.getWidth() - 1d,
                    pRect.getHeight() - 1d);
  }

  // grows the rectangle by one pixel on every side
  private static Rectangle2D findRectOutside(Rectangle2D pRect) {
      return new Rectangle2D.Double(pRect.getX() - 1d,
                          pRect.getY() - 1d,
                          pRect.getWidth() + 1d + 1d,
                          pRect.getHeight() + 1d + 1d );
  }

  // returns the rectangle, in screen coordinates, that
  // contains the outline and its crosshair ticks
  static Rectangle2D findXHairBoundingBox(Rectangle2D pRect) {
    // Pads the outer outline by XHAIR_LENGTH on each side. Example: (10,10,20,20) gives outside
    // (9,9,22,22), then the box (-6,-6,52,52).
    RectangularShape r2 = findRectOutside(pRect);
    return new Rectangle2D.Double(r2.getX() - XHAIR_LENGTH,
                            r2.getY() - XHAIR_LENGTH,
                            r2.getWidth() + XHAIR_LENGTH*2,
                            r2.getHeight() + XHAIR_LENGTH*2);
  }
  
 }
