package com.mathworks.toolbox.images;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;

// Mouse listener that lets the user drag a ContextRect within the image bounds;
// subclasses decide which screen points hit the rectangle.

public abstract class ContextRectMouseListener extends MouseAdapter
                                               implements
                                               MouseMotionListener {

  // fImagePanel is the panel giving the context rect its coordinates
  // and whose cursor is changed
  private ImagePanel fImagePanel = null;

  // mouse press is saved in case a mouse drag follows the mouse press.
  private Point fPressScreen = null;  // in screen coords

  // upon mouse press, makes a decision regarding mouse drags:
  // ignore any drag that follows unless the mouse was initially inside
  // the context rect; the decision is made every time a new mouse press occurs.
  private boolean fInitialPressInsideContextRect = false;

  // fDragRectMin and fDragRectMax are the minimum and maximum x and y coords
  // the rectangle's top-left corner is allowed to have while being dragged;
  // they are computed on mouse press from the image rect
  private java.awt.geom.Point2D fDragRectMin = null, // in img coords
                                fDragRectMax = null; // in img coords
  /**
   * fLastScreenOffset is the drag offset last applied, and fLastTopLeft is the rectangle's screen
   * top-left at press time; both are reset on every press inside the rectangle.
   */
  private Point fLastScreenOffset = new Point(), fLastTopLeft = null;

  /**
   * Moved in place through setRect, so every holder of this same object sees the new position.
   */
  private ContextRect fContextRect;

  // subclasses must call this constructor with the panel and
  // the context rectangle to manipulate.
  public ContextRectMouseListener(ImagePanel im,ContextRect pRect) {
    super();
    setImagePanel(im);
    setContextRect(pRect);
  }

  public boolean isInitialPressInsideContextRect() {
    return fInitialPressInsideContextRect;
  }

  private void setInitialPressInsideContextRect(boolean b) {
    fInitialPressInsideContextRect = b;
  }

  public void mousePressed(MouseEvent e) {
    // save the initial mouse coordinates, along with the initial
    // rectangle coordinates, to compute the new rect locations
    // after the user drags the mouse.
    fPressScreen = new Point(e.getX(), e.getY());

    // use the same hit test as for the cursor
    // (this is used by both mouseMoved and mousePressed)
    // note: ignore any mouse drag that follows unless the mouse is inside
    // the target
    setInitialPressInsideContextRect(isRectHit(fPressScreen));

    // if the drag will take effect, store the necessary information to keep
    // the rect inside the image rect
    if (isInitialPressInsideContextRect()) storeStateToDragContextRect();
  }

  // stores states needed for a drag operation (as opposed to mouse
  // press or release operations) that moves the rectangle
  private void storeStateToDragContextRect() {
    ContextRect contextRect;
    RectangularShape imageRect =  getImagePanel().getImageRect();
    double xMinImg = imageRect.getX(),
           yMinImg = imageRect.getY(),
           wImg    = imageRect.getWidth(),
           hImg    = imageRect.getHeight();

    // The top-left corner may range from the image origin to the far edge minus the rectangle
    // size. Example: image (0,0,100,80) and rect 20x10 give x in [0,80] and y in [0,70]. If the
    // rect is bigger than the image, max is below min and the clamp always yields min.
    fDragRectMin =
      new Point2D.Double(xMinImg, yMinImg);

    contextRect=getContextRect();

    double pWImg = contextRect.getWidth(),
           pHImg = contextRect.getHeight();

    fDragRectMax =
      new Point2D.Double(xMinImg + wImg - pWImg, yMinImg + hImg - pHImg);

    // store the initial positions so that we can compute drags
    Rectangle contextRectScreen = getContextRect().getScreenRect();
    // Rounded to whole screen pixels; each drag target is this point plus the mouse offset, so the
    // rectangle follows the mouse instead of jumping to the cursor.
    fLastTopLeft = new Point((int) Math.round(contextRectScreen.getX()),
                              (int) Math.round(contextRectScreen.getY()));
    fLastScreenOffset = new Point(0,0);
  }


/** Shows the move cursor while the mouse is over the context rect.
 * @param e mouse event
 */
  public void mouseMoved(MouseEvent e) {

    // change the cursor if it is over the rectangle,
    // or revert to the default
    if (isRectHit(new Point(e.getX(), e.getY()))) {
      // inside the rectangle -- use the move cursor
      ((Component) getImagePanel()).setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    } else {
      // outside -- revert to default cursor
      ((Component) getImagePanel()).setCursor(Cursor.getDefaultCursor());
    }

  }

  /**
   * fPressScreen and the drag bounds are set only by a press that hit the rectangle, so the flag
   * must be checked before dragging.
   */
  public void mouseDragged(MouseEvent e) {

    // only move the rectangle if the mouse press that started
    // this drag was inside it.
    if (isInitialPressInsideContextRect()) {
      Point pointFromDrag = new Point(e.getX(), e.getY());
      dragContextRect(pointFromDrag);
    }
  }

  private void dragContextRect(Point pointFromDrag) {

    // Measured from the press point, not from the previous drag event, so each move comes from the
    // same fixed base.
    int dx = pointFromDrag.x - fPressScreen.x,
        dy = pointFromDrag.y - fPressScreen.y;

    // Skipping here also avoids a repaint when nothing would move.
    if (dx == fLastScreenOffset.x && dy == fLastScreenOffset.y) {
      // offset unchanged since the last processed drag event;
      // just ignore this mouse drag event.
      return;
    }

    // where would the user like the rectangle's top-left corner to be?
    int xScreen = fLastTopLeft.x + dx,
        yScreen = fLastTopLeft.y + dy;
    // Converted back to image coordinates because the clamp bounds are held in image coordinates.
    java.awt.geom.Point2D imgPt =
          getImagePanel().toImageCoordinates(xScreen, yScreen);

    // restrict that location to the allowed set:
    // from {(xImg, yImg), (xImg + wImg, yImg + hImg)} to
    //   {(xImg, yImg), (xImg + wImg - pWImg, yImg + hImg - pHImg)}
    imgPt.setLocation(Math.max(fDragRectMin.getX(),
                                  Math.min(imgPt.getX(),
                                           fDragRectMax.getX())),
                          Math.max(fDragRectMin.getY(),
                                   Math.min(imgPt.getY(),
                                            fDragRectMax.getY())));
    // Only the origin changes; width and height are kept.
    getContextRect().setRect(imgPt.getX(), imgPt.getY(),
                                getContextRect().getWidth(),
                                getContextRect().getHeight());
    ((Component) getImagePanel()).repaint();

    // Recorded only after a real move, so the same offset arriving again is ignored above.
    fLastScreenOffset.x = dx;
    fLastScreenOffset.y = dy;
  }

  /**
   * The same test picks the cursor in mouseMoved and decides whether a press starts a drag; pt is
   * in the panel's event coordinates.
   */
  abstract boolean isRectHit(Point2D pt);

  // sets the panel whose coordinates the rectangle
  // will map

  private void setImagePanel(ImagePanel im) {
    fImagePanel = im;
  }

  // returns the panel whose coordinates the rectangle maps
  private ImagePanel getImagePanel() {
    return fImagePanel;
  }

  private void setContextRect(ContextRect pRect) {
    fContextRect = pRect;
  }

  // returns the context rectangle manipulated by this object
  protected ContextRect getContextRect() {
    return fContextRect;
  }

}
