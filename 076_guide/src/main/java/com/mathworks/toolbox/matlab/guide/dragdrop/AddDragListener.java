package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWDragListener;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.ToolPaletteButton;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.beans.Introspector;

/**
 * Drags a new object from a tool palette button onto the LayoutArea.
 *
 * Once the mouse has moved past a small threshold, the outline of the proposed
 *		object is drawn and tracks the mouse.
 * While the mouse is over the LayoutArea, the container that would enclose the
 *		new object is outlined, and redrawn whenever it changes.
 * On a mouse-release within the LayoutArea, a new object is added to it.
 *
 * On a mouse-release outside the LayoutArea, nothing is dropped.
 * On a mouse-crossing out of the LayoutArea, the container outline is
 *		removed, and reinstated on reentry.
 */
public class AddDragListener extends LayoutDragSupport implements MWDragListener, DragListener
{
	Object				fBean;
	ToolPaletteButton 	fPaletteButton;
	boolean				fDragging;
	boolean				fTracking;
	boolean				fContainerDrawn;
	boolean				fCanBeEnclosed;
	Window				fWindow;
	Point				fOffset;
	Point				fPinPt;
	Point				fStartPt;
	Point				fCurrentPt;
	Dimension			fSize;
	Rectangle			fLayoutBounds;
	Point				fLayoutLocation;
	LOControlWrapper	fCurrentParent;

	private final static int kDragThreshold = 3;

	public AddDragListener(LayoutArea area)
	{
		super(area);
	}

	/**
	* startDrag: Called when the mouse is first pressed down on the tool palette.
	*
	* @param event a MouseEvent
	*/
	public void startDrag(MouseEvent event)
	{
		fDragging = false;
	    fTracking = false;
	    fContainerDrawn = false;
	    fPaletteButton = (ToolPaletteButton) event.getComponent();
	    fWindow = MWUtils.getTopLevelWindow(fPaletteButton);
	
	    // position the top left corner of the palette button, in window coordinates
	    Rectangle r = MWUtils.boundsInOtherComponent(fPaletteButton, fWindow);
	    fOffset = new Point(r.x, r.y);
		fPinPt = new Point(r.x, r.y);

		// convert the mouse point from palette button coordinates to window coordinates
		fStartPt = event.getPoint();
		fStartPt.translate(fOffset.x, fOffset.y);
		fCurrentPt = fStartPt;

		fCurrentParent = null;

		// this is where the LayoutArea is located in window coordinates
		fLayoutLocation = MWUtils.mapFromComponentToComponent(new Point(0, 0), fLayoutArea, fWindow);

		// create a rectangle in window coordinates for the layout area's parent
		fLayoutBounds = MWUtils.boundsInOtherComponent(fLayoutArea.getParent(), fWindow);

		resetDragTracker();
	}

	/** Resets the drag tracker of the layout area if it is an AddDrag.*/

	void resetDragTracker()
	{
	  DragTracker dT = fLayoutArea.getDragTracker();
	  if(dT != null)
		if(dT instanceof AddDrag) ((AddDrag) dT).resetTracker();
	}

	/**
	 * continueDrag: Called when the mouse is dragged over the tool palette.
	 * @param event a MouseEvent
	 */
	public void continueDrag(MouseEvent event)
	{
    	Point p = event.getPoint();
    	p.translate(fOffset.x, fOffset.y);

    	// Skip events that did not move the mouse, so an unchanged outline is not erased and
    	// redrawn for nothing.
    	if (!fCurrentPt.equals(p))
		{
    		Graphics g = getXORGraphics(fWindow);

    		// Outlines are drawn in XOR mode, so drawing at the old point erases the old outline.
    		// This has to happen before fCurrentPt is replaced.
    		if (fTracking)
				drawOutline(g);

    		// save mouse location in window coordinates
    		fCurrentPt = p;

    		if (!fDragging)
			{
				int thresh = kDragThreshold;

    			// The drag only starts once the mouse moves more than kDragThreshold pixels on
    			// either axis. For example, from (10,10) to (14,10) starts it, but (13,13) does
    			// not.
    			if ((Math.abs(fCurrentPt.x - fStartPt.x) > thresh) || (Math.abs(fCurrentPt.y - fStartPt.y) > thresh))
				{
					fDragging = true;
					// calcSize must run before any outline is drawn, because drawOutline and the
					// drop rectangle read fSize and fPinPt.
					calcSize();

					// press the palette button if it isn't the selected tool yet
					if (!fPaletteButton.isSelected())
					{
						fPaletteButton.setBusy(true);
						fPaletteButton.setSelected(true);
						fPaletteButton.getParent().getParent().repaint();
						Toolkit.getDefaultToolkit().sync();
					}
				}
			}

    		// start tracking once the palette button is no longer busy
    		if (fDragging && !fTracking)
			{
    			// Tracking stays off while the button reports busy, so no outline is drawn until
    			// isBusy() returns false.
    			fTracking = !fPaletteButton.isBusy();
			}

			if (fTracking)
			{
				Rectangle penultimateRect = null;

				if (fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y))
				{
					// calculate the bounding box of the dragged object
					int newPositionX = fPinPt.x + (fCurrentPt.x - fStartPt.x);
					int newPositionY = fPinPt.y + (fCurrentPt.y - fStartPt.y);
					// build a rectangle in window coordinates
					penultimateRect = new Rectangle(newPositionX, newPositionY, fSize.width, fSize.height);
					// convert it to layout area coordinates
					penultimateRect = MWUtils.mapFromComponentToComponent(penultimateRect, fWindow, fLayoutArea);

					// snap the nose of the palette button to the grid
					Point snapDelta = snapRect(penultimateRect);

					// Move the cursor by the same shift as the snapped rectangle. The outline
					// drawn next, and the next erase, then land on the snapped position.
					if (snapDelta.x != 0 || snapDelta.y != 0)
						// if snapping was invoked, adjust the cursor location so the palette button's bounding rect acts like the snap rect
						fCurrentPt.translate(snapDelta.x, snapDelta.y);
				}

				// draw the new outline
				drawOutline(g);

				// Test again, because snapping may have moved fCurrentPt.
				if (fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y))
				{
					// convert the mouse's position to layout area coordinates
					Point containerArgument = new Point(fCurrentPt.x - fLayoutLocation.x, fCurrentPt.y - fLayoutLocation.y);
						
					LOControlWrapper newContainer = null;

					if (fCanBeEnclosed)
						newContainer = fLayoutArea.findContainer(containerArgument);

					if (fContainerDrawn)
					{
						// drawContainer must run with the old parent before fCurrentParent
						// changes, or the old XOR outline is never erased.
						if (newContainer != fCurrentParent)
						{
							// an active frame is being exited or
							// moused over from another frame
							// so...
							g.setClip(fLayoutBounds);
							// drawContainer works in layout area coordinates, so shift the origin
							// and clip to the layout parent's bounds.
							g.translate(fLayoutLocation.x, fLayoutLocation.y);

							// erase the enclosing outline of old container
							drawContainer(g);
							fCurrentParent = newContainer;
							// draw the enclosing outline of new container
							drawContainer(g);
						}
					}
					else
					{
						// mouse is recently moused over a frame or
						// a button or the area directly on the layout area
						// is being moused over
						fCurrentParent = newContainer;
						g.setClip(fLayoutBounds);
						g.translate(fLayoutLocation.x, fLayoutLocation.y);

						// draw the enclosing outline of parent frame
						drawContainer(g);
						fContainerDrawn = true;
					}
				}
				// active frame's been moused over and
				// tracking has left the layout area
				else if (fContainerDrawn)
				{
					// Clear the flag so the outline is redrawn when the mouse re-enters the layout
					// area.
					fContainerDrawn = false;
					g.setClip(fLayoutBounds);
					g.translate(fLayoutLocation.x, fLayoutLocation.y);
					// erase the enclosing outline
					drawContainer(g);
					fCurrentParent = null;
				}
			}

			// update the status bar with the current position
			int x1 = fPinPt.x + (fCurrentPt.x - fStartPt.x);
			int y1 = fPinPt.y + (fCurrentPt.y - fStartPt.y);
			int relativeX = x1 - fLayoutLocation.x;
			int relativeY = y1 - fLayoutLocation.y;
			Point sp = new Point(relativeX, relativeY);

		    // This uses the raw event point, not the snapped fCurrentPt.
		    fLayoutArea.getLayoutStatusBar().setCurrentPoint(new Point(event.getPoint().x + fPinPt.x - fLayoutLocation.x, event.getPoint().y + fPinPt.y - fLayoutLocation.y));

		    // fSize is still null until the drag threshold has been passed, because calcSize has
		    // not run yet.
		    if(fSize != null)
				fLayoutArea.getLayoutStatusBar().setPosition(fCurrentParent, new Point(sp.x, sp.y+fSize.height), new Point(sp.x+fSize.width, sp.y), false);
			else fLayoutArea.getLayoutStatusBar().setPosition(null, sp, sp, false);

			g.dispose();
			g = null;
		}
	}

	/**
	 * finishDrag: Called when the mouse is finally released over
	 * the tool palette.
	 * @param  event a MouseEvent
	 */
	public void finishDrag(MouseEvent event)
	{
    	// An outline exists only while tracking, so that is the only case with something to erase.
    	if (fTracking)
		{
    		Graphics g = getXORGraphics(fWindow);

			// erase the object outline
			drawOutline(g);

			if (fContainerDrawn)
			{
				// erase any parent enclosing bounds
				g.setClip(fLayoutBounds);
				g.translate(fLayoutLocation.x, fLayoutLocation.y);
				drawContainer(g);
			}

			g.dispose();
			g = null;
		}

		// Take the release point without the last snap shift. checkDrop snaps it again.
		fCurrentPt = event.getPoint();
    	fCurrentPt.translate(fOffset.x, fOffset.y);
    	checkDrop();

    	// our palette button isn't PRESSED anymore so
    	// we have to clear our local variable for its use in this tool
    	fBean = null;
	}

	/**
	 * drawOutline: Draws the outline of the dragged object at the current position.
	 * @param g a Graphics
	 */
	private void drawOutline(Graphics g) {
		// drawRect covers width+1 by height+1 pixels, so subtract one to outline exactly fSize.
		g.drawRect(fPinPt.x + (fCurrentPt.x - fStartPt.x), fPinPt.y + (fCurrentPt.y - fStartPt.y),
				   fSize.width - 1, fSize.height - 1);
	}

	/**
	 * drawContainer:  Draws an outline around the active container, otherwise
	 *					the drop outline of the layout area
	 *
	 * @param g a Graphics
	 */
	private void drawContainer(Graphics g)
	{
    	if (fCurrentParent != null)
		{
			Point loc = fCurrentParent.getBaseLocation();
			Dimension size = fCurrentParent.getControl().getSize();

			// in case objects were outlined in layout area coordinates
			g.drawRect(loc.x - 1, loc.y - 1, size.width + 1, size.height + 1);
			// Two nested rectangles give a two-pixel border just outside the control.
			g.drawRect(loc.x - 2, loc.y - 2, size.width + 3, size.height + 3);
		}
		else
	    	// in case they were outlined in panel coordinates
			drawDropOutline(g);
	}

	/**
	 * Builds the dragged object and sets fSize, fPinPt and fCanBeEnclosed. An object smaller than
	 * the button is centred on it, then moved so the press point stays inside the object. Example:
	 * a button 40 wide at x=100 and a bean 20 wide give pin x=110. A press at x=102 then clamps
	 * the pin to 102, so the bean spans 102..121.
	 */
	private void calcSize()
	{
		int toolID = fPaletteButton.getID();
		Dimension btnSize = fPaletteButton.getSize();

		fBean = ToolRegistry.buildObject(toolID);
		if (fBean != null && fBean instanceof Component)
		{
			fSize = ((Component)fBean).getPreferredSize();

			if (fSize.width < btnSize.width)
				fPinPt.x += ((btnSize.width - fSize.width) / 2);
			// now ensure that the shifted mouse point is
			// still on the object after possible resizing of the dragged bean
			if (fPinPt.x > fStartPt.x)
				fPinPt.x = fStartPt.x;
			else if (fPinPt.x + fSize.width - 1 < fStartPt.x)
				fPinPt.x = fStartPt.x - fSize.width + 1;

			if (fSize.height < btnSize.height)
				fPinPt.y += ((btnSize.height - fSize.height) / 2);
			if (fPinPt.y > fStartPt.y)
				fPinPt.y = fStartPt.y;
			else if (fPinPt.y + fSize.height - 1 < fStartPt.y)
				fPinPt.y = fStartPt.y - fSize.height + 1;
		}
		else fSize = btnSize;

		// When this is false, findContainer is never consulted and the new object's parent stays
		// null.
		fCanBeEnclosed = (toolID < 23 ||
				(toolID > 63 &&
				  toolID < 4096) ||
				isLightweight(fBean) ||
				(fBean instanceof MObjectProxy && ((MObjectProxy)fBean).isEnclosable()));
	}

	private boolean isLightweight(Object obj)
	{
		boolean lightWeight = false;

		if (Beans.isInstanceOf(obj, MWCanvas.class) ||
			Beans.isInstanceOf(obj, MWPanel.class))
			lightWeight = true;
		else if (Beans.isInstanceOf(obj, Component.class))
		{
			// Any introspection failure, or a missing "lightweight" value, counts as not
			// lightweight.
			try
			{
				Boolean lw = (Boolean)Introspector.getBeanInfo(obj.getClass()).getBeanDescriptor().getValue("lightweight");
				lightWeight = (lw == null ? false : lw.booleanValue());
			}
			catch (Exception e)
			{
			}
		}

		return lightWeight;
	}

	private void checkDrop()
	{
    	// A drop happens only when the threshold was passed and the release is inside the layout
    	// parent's bounds. A click without a drag adds nothing.
    	if (fDragging && fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y))
		{
			// calculate the bounding box of the dragged object
			int newPositionX = fPinPt.x + (fCurrentPt.x - fStartPt.x);
			int newPositionY = fPinPt.y + (fCurrentPt.y - fStartPt.y);

			// build a rectangle in window coordinates
			Rectangle r = new Rectangle(newPositionX, newPositionY, fSize.width, fSize.height);
			// convert it to layout area coordinates
			r =	MWUtils.mapFromComponentToComponent(r, fWindow, fLayoutArea);

			snapRect(r);
			fLayoutArea.addObject(ToolRegistry.getType(fPaletteButton.getID()), fBean, r, fCurrentParent);

			fLayoutArea.getPalette().resetToSelectTool();
		}
	}

	/**
	 * Shifts r back inside the layout area, then onto the grid, and returns the total shift. When
	 * r is wider or taller than the area, the right or bottom rule overrides the left or top one.
	 * Example: r.x=-5 gives offsetX=5.
	 */
	private Point snapRect(Rectangle r)
	{
		// look to see if the current drop rect is snappable to the grid
		// and snap it to the grid
		int offsetX = 0;
		int offsetY = 0;

		// palette button's edge drifting off layout area's
		// left or top edges?
		if (r.x < 0)
			offsetX = -(r.x);
		if (r.y < 0)
			offsetY = -(r.y);

		// palette button's edge drifting off layout area's
		// right or bottom edges?
		Dimension layoutAreaSize = fLayoutArea.getSize();

		if ((r.x + r.width) > layoutAreaSize.width)
			offsetX = layoutAreaSize.width - (r.x + r.width);
		if ((r.y + r.height) > layoutAreaSize.height)
			offsetY = layoutAreaSize.height - (r.y + r.height);

		if (offsetX != 0 || offsetY != 0)
			// the drop rect is moved back into the layout area
		r.translate(offsetX, offsetY);

		Point snapOffset = getSnapRect(r);

		if (snapOffset.x != 0 || snapOffset.y != 0)
		{
			offsetX += snapOffset.x;
			offsetY += snapOffset.y;
		}

		// the total shift applied to the drop rect
		return new Point(offsetX, offsetY);
	}
}
