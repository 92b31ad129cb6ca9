package com.mathworks.toolbox.images;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Contains functionality shared between those classes that handle mouse events
 * for the context rectangle.
 */
abstract public class ContextRectMouseListener extends MouseAdapter
    implements MouseMotionListener{

    private ImagePanel fImagePanel = null;
    /** the screen point at which the mouse was first pressed */
    private Point fPressScreen = null;
    private boolean fInitialPressInsideContextRect = false;

    private ContextRect fContextRect;

    /**
     * Allowed range for the context rectangle's top left, in image coordinates. Set on each press
     * inside the rectangle and read while dragging.
     */
    private Point2D fDragRectMin = null;
    private Point2D fDragRectMax = null;

    /**
     * Last applied offset from the press point. A drag event with the same offset causes no update
     * or repaint.
     */
    private Point fLastScreenOffset = new Point();
    /** copy of the context rectangle top left in screen coords when the 
        mouse was first pressed */
    private Point fLastTopLeft = null;

    /**
     * Constructor.
     * @param imagePanel the ImagePanel to which the context listener is attached.
     * @param contextRect the context rectangle handled by this listener.
     */
    public ContextRectMouseListener(final ImagePanel imagePanel,
				    final ContextRect contextRect){
	setImagePanel(imagePanel);
	setContextRect(contextRect);
    }

    /**
     *  When true, the initial mouse press was inside the context rectangle and a
     *  drag of the context rectangle may begin.
     */
    public boolean isInitialPressInsideContextRect(){
	return fInitialPressInsideContextRect;
    }
    private void setInitialPressInsideContextRect(boolean insideContextRect){
	fInitialPressInsideContextRect = insideContextRect;
    }
    /**
     *  Invoked when the mouse button has been pressed.
     */
    public void mousePressed(MouseEvent e){
	// Recorded on every press, but read later only when the press was inside the rectangle.
	fPressScreen = new Point(e.getX(), e.getY());
	setInitialPressInsideContextRect( isRectHit(fPressScreen) );
	
	if(isInitialPressInsideContextRect()){
	    storeStateToDragContextRect();
	}
    }

    /**
     * Snapshot taken at press time. Every drag step uses these values, so the limits stay those of
     * the press even if the image rect changes during the drag.
     */
    private void storeStateToDragContextRect(){
	Rectangle2D imIntersect = getImagePanel().getImageRect();
    	final double x = imIntersect.getX();
    	final double y = imIntersect.getY();
    	final double w = imIntersect.getWidth();
    	final double h = imIntersect.getHeight();
    	fDragRectMin = new Point2D.Double(x, y);
    	Rectangle2D contextBounds = getContextRect();
    	final double cWidth = contextBounds.getWidth();
    	final double cHeight = contextBounds.getHeight();
    	// The top left may go no further than the image rect size minus the context size. For
    	// example, image rect x 0 and width 100 with context width 20 give a maximum x of 80.
    	fDragRectMax = new Point2D.Double(x + w - cWidth, y + h - cHeight);
	// Keep a copy of the context rectangle top left in screen coords at the
    	// time the mouse is pressed.
	Rectangle screenBounds = getContextRect().getScreenRect();
	fLastTopLeft = new Point((int) Math.round(screenBounds.getX()),
				 (int) Math.round(screenBounds.getY()));
	fLastScreenOffset = new Point(0, 0) ;
    }
    /**
     * Set the cursor to the "move cursor" when it's over the context rectangle, but
     * otherwise use the default cursor.
     */
    public void mouseMoved(MouseEvent e){
	if( isRectHit( new Point(e.getX(), e.getY()) ) ){
	    getImagePanel().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}
	else{
	    getImagePanel().setCursor(Cursor.getDefaultCursor());
	}
    }
    /**
     *  Invoked when a mouse button is pressed on the image panel and
     *  then dragged. 
     */
    public  void mouseDragged(MouseEvent e){
	// A drag that began outside the rectangle leaves it where it is.
	if( isInitialPressInsideContextRect() ){
	    dragContextRect(new Point(e.getX(), e.getY()));
	}
    }
    /**
     * Drag the context rectangle to the current mouse location, keeping it within
     * the visible image rectangle.
     */
    private void dragContextRect(Point dragEnd){
	int xOffset, yOffset;
	// Offsets are measured from the press point, not the previous event, and added to the
	// press-time top left, so rounding does not build up over many steps.
	xOffset = dragEnd.x - fPressScreen.x;
	yOffset = dragEnd.y - fPressScreen.y;
	if (xOffset != fLastScreenOffset.x || yOffset != fLastScreenOffset.y) {
	    int leftCorner = fLastTopLeft.x + xOffset;
	    int bottomCorner = fLastTopLeft.y + yOffset;
	    final ImagePanel panel = getImagePanel();
	    Point2D currentImagePoint
		= panel.toImageCoordinates(leftCorner, bottomCorner);
	    // Clamps each coordinate to the range from min to max. If the context rectangle is larger
	    // than the image rect, max is below min and the result is min.
	    currentImagePoint.setLocation(Math.max(fDragRectMin.getX(),
						   Math.min(currentImagePoint.getX(),
							    fDragRectMax.getX())),
					  Math.max(fDragRectMin.getY(),
						   Math.min(currentImagePoint.getY(),
							    fDragRectMax.getY())));
	    getContextRect().setRect(currentImagePoint.getX(), currentImagePoint.getY(),
				     getContextRect().getWidth(), getContextRect().getHeight());
	    panel.repaint();
	    fLastScreenOffset.x = xOffset;
	    fLastScreenOffset.y = yOffset;
	}
    }

    /**
     *  Tests whether the given screen point is on the rectangle.
     */
    abstract boolean isRectHit(Point2D screenPoint);
    /**
     *  Set the ImagePanel to which this listener applies.
     */
    private void setImagePanel(ImagePanel ip){
	fImagePanel = ip;
    }
    private ImagePanel getImagePanel(){
	return fImagePanel;
    }
    private void setContextRect(ContextRect cr){
	fContextRect = cr;
    }
    protected ContextRect getContextRect(){
	return fContextRect;
    }
}
