package com.mathworks.toolbox.images;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

/*
 Base class for ModeHandler objects that handle mouse input in the view window.
 It records the location of the last mouse press in image coordinates;
 subclasses override the mouse and cursor methods as needed.
 */
public class AbstractModeHandler extends MouseAdapter implements MouseMotionListener {

  /**
   * Starts at (0,0) so getMousePress returns a point even before any press has been seen.
   */
  private Point2D fMousePress = new Point2D.Double(0,0);
  private ImageScrollPane fScrollPane;	//the view window

  /**
   * Constructor
   * @param scrollPane	view window
   */
  public AbstractModeHandler(ImageScrollPane scrollPane) {
      setScrollPane(scrollPane);
  }

  protected void setScrollPane(ImageScrollPane scrollPane) {
      fScrollPane = scrollPane;
  }

  /**
   * Returns the point saved by the latest mousePressed, in image coordinates; a subclass that
   * overrides mousePressed without calling super leaves it unchanged.
   */
  Point2D getMousePress() {
    return fMousePress;
  }

  public void mousePressed(MouseEvent e) {

      // save the initial mouse coordinates in image coordinates
      fMousePress = getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());
  }

  /**
   * Default implementation does nothing; subclasses should override
   * @param e	mouse event
   */
  public void mouseDragged(MouseEvent e) {
  }

  /**
   * Does nothing here; subclasses set the cursor for their mode.
   */
  public void setCursor() {
  }

   /**
   * Default implementation does nothing; subclasses should override
   * @param e	mouse event
   */
  public void mouseMoved(MouseEvent e) {
  }

  /**
   * Return the scroll pane from which this mode handler is managing messages.
   * @return	the scroll pane
   */
  protected ImageScrollPane getScrollPane() {
      return fScrollPane;
  }

}
