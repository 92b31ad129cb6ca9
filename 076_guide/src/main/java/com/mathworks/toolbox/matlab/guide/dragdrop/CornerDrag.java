package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.UndoFigure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class CornerDrag extends DragTracker
{
	/**
	 * pinPoint keeps the new size at no less than 72 by 24.
	 */
	private static final int MIN_WIDTH = 72;
	private static final int MIN_HEIGHT = 24;

	private Component fTarget;
	private Object fHandle;
	private Object fAdapter;
	private Rectangle fAperture;
	private Point fOffsetPt;
	private Point fCurrentPt;

	public CornerDrag(LayoutArea area, Component target)
	{
		super(area);
		fTarget = target;
		init();
	}

	public CornerDrag(LayoutArea area, Object handle, Object adapter)
	{
		super(area);
		fHandle = handle;
		fAdapter = adapter;
		init();
	}

	private void init()
	{
		// this is where the LayoutArea is located relative to
		// its parent
		fOffsetPt = fLayoutArea.getLocation();

		// find the aperture of the containing scroll panel, for
		// pinning dragging MQ
		for (Container cont = fLayoutArea.getParent(); cont != null; cont = cont.getParent())
		{
			if (cont instanceof MWScrollPanel)
			{
				// With no scroll panel ancestor, fAperture stays null and only the minimum size
				// limits the drag.
				fAperture = ((MWScrollPanel)cont).getAperture();
				break;
			}
		}
	}

	public void mousePressed(MouseEvent event)
	{
		// deselect everything
		fLayoutArea.selectAll(false);
		fLayoutArea.drawNow();
		fLayoutArea.getLayoutStatusBar().setPosition(fLayoutArea.getRuntimeArea().getRuntimeBounds());
	}

	public void mouseDragged(MouseEvent event)
	{
		// The first drag has a null fCurrentPt, so the erase draws nothing.
		Graphics g = getXORGraphics();

		// erase the old marquee
		drawMarquee(g);
		// calculate bounds
		fCurrentPt = pinPoint(event.getPoint());
		// draw the new marquee
		drawMarquee(g);

		Rectangle r = fLayoutArea.getRuntimeArea().getRuntimeBounds();

		// show the new size in the status bar, with the y position
		// measured from the bottom of the layout area
		r = new Rectangle(r.x, r.y + fLayoutArea.getHeight() - fCurrentPt.y, fCurrentPt.x, fCurrentPt.y);
		fLayoutArea.getLayoutStatusBar().setPosition(r);

		g.dispose();
		g = null;
	}

	public void mouseReleased(MouseEvent event)
	{
		Graphics g = getXORGraphics();

		// erase the old marquee
		drawMarquee(g);

		g.dispose();
		g = null;

		// calculate Bounds
		fCurrentPt = pinPoint(event.getPoint());

		if (fTarget != null)
		{
			// fCurrentPt holds the new width and height, not a position.
			fTarget.setSize(fCurrentPt.x, fCurrentPt.y);
		}
		else if (fHandle != null)
		{
			LayoutLooper.resizeFigure(fHandle, fCurrentPt, new ResizeObserver(fLayoutArea, fAdapter));
		}
	}

	private static class ResizeObserver implements CompletionObserver
	{
		private Object fAdapter;
		private LayoutArea fLayoutArea;

		ResizeObserver(LayoutArea layoutArea, Object adapter)
		{
			fAdapter = adapter;
			fLayoutArea = layoutArea;
		}

		public void completed(int callerTag, Object result)
		{
			// Only a zero status records undo. The result must be an array whose first two
			// elements are arrays.
			if (LayoutLooper.checkStatus(callerTag) == 0)
			{
				Object[] vals = (Object[])result;
				Vector undoVector = new Vector(1);
				Object[] valsPair = new Object[]{(Object[])vals[0], (Object[])vals[1]};
				undoVector.addElement(valsPair);
				UndoFigure undoBlock = new UndoFigure(fLayoutArea, undoVector);
				// Properties are applied before the undo event is fired and the registry is
				// notified.
				fLayoutArea.setProperties(valsPair);
				fLayoutArea.fireUndoEvent(undoBlock);

				Object[] arg = new Object[]{fAdapter};
				ObjectRegistry.getLayoutRegistry().change(arg);
			}
		}
	}

	/**
	 * Clamps pt in place to the aperture, then to the minimum size. The minimum wins. Example:
	 * x=60 with an aperture ending at 50 becomes 50, then 72.
	 */
	private Point pinPoint(Point pt)
	{
		if (fAperture != null)
		{
			// 1a. don't enlarge off the left side
			if (pt.x < fAperture.x)
				pt.x = fAperture.x;
			// 1b. don't enlarge off the right side
			else if (pt.x > (fAperture.x + fAperture.width))
				pt.x = fAperture.x + fAperture.width;

			// 2a. don't enlarge off top side
			if (pt.y < fAperture.y)
				pt.y = fAperture.y;
			// 2b. don't enlarge off bottom side
			else if (pt.y > (fAperture.y + fAperture.height))
				pt.y = fAperture.y + fAperture.height;
		}

		// 3. don't enlarge below minimum width
		if (pt.x < MIN_WIDTH)
			pt.x = MIN_WIDTH;

		// 4. don't enlarge below minimum height
		if (pt.y < MIN_HEIGHT)
			pt.y = MIN_HEIGHT;

		return pt;
	}

	private void drawMarquee(Graphics g)
	{
		if (fCurrentPt != null)
			g.drawRect(fOffsetPt.x, fOffsetPt.y, fCurrentPt.x - 1, fCurrentPt.y - 1);
	}
}
