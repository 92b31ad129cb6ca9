package com.mathworks.toolbox.images;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

// A rectangle in image coordinates that is drawn on its ImagePanel
// after conversion to screen coordinates.

public class ContextRect extends Rectangle2D.Double {
    private ImagePanel fImPanel;


    /**
     * Origin, width and height are in image coordinates; the panel is used only to map them to the
     * screen each time the rectangle is drawn or measured.
     */
    public ContextRect(Point2D pt, double w, double h, ImagePanel im) {
      super(pt.getX(), pt.getY(), w, h);
      setImPanel(im);
    }

    private void setImPanel(ImagePanel im) { fImPanel=im; }
    private ImagePanel getImPanel() { return fImPanel; }

    // convert contextrect from image to screen coords
    Rectangle getScreenRect() {
      return getImPanel().toScreenCoordinates(this);
    }

    // returns the rectangle, in screen coordinates, that
    // contains the drawn outline and its crosshair
    Rectangle2D findXHairBoundingBox() {
      return DrawableRect.findXHairBoundingBox(getScreenRect());
    }

    // draws a two-pixel-wide boundary (white inside, black outside)
    // unless the rectangle is empty
    public void drawRect(Graphics2D g2d) {
      // A zero width or height skips the screen conversion and draws nothing at all.
      if (getWidth()!=0 && getHeight()!=0) {
        DrawableRect.draw(getScreenRect(), g2d);
      }
    }

    // draws a boundary similar to drawRect()'s, plus
    // a short crosshair tick at the middle of each side
    public void drawRectWithXHair(Graphics2D g2d) {
      if (getWidth()!=0 && getHeight()!=0) {
        DrawableRect.drawRectWithXHair(getScreenRect(),g2d);
      }
    }
}
