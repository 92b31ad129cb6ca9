package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.toolbox.matlab.guide.LayoutArea;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

abstract class MarqueeDrag extends DragTracker
{
	protected Point fStartPt;
	protected Point fCurrentPt;

	MarqueeDrag(LayoutArea layoutArea)
	{
		super(layoutArea);
	}

	public void mousePressed(MouseEvent event)
	{
		// start out our MQ pts at the location of the
		// initial mouse press

		fStartPt = event.getPoint();
		// Subclasses constrain both ends of the marquee, starting from the press point.
		constrainBounds(fStartPt);
	}

	public void mouseDragged(MouseEvent event)
	{
		Graphics g = getXORGraphics(true);

		// erase the old marquee
		drawMarquee(g);

		// calculate bounds
		fCurrentPt = event.getPoint();

		// apply appropriate bounds to MQ start & end points
		if (fCurrentPt != null && fStartPt != null)
			constrainMarquee(event.isMetaDown());

	   	constrainBounds(fCurrentPt);

		// draw the new marquee
		drawMarquee(g);

		// update the current mouse point on the rulers
		fLayoutArea.getHRuler().doMouseTrackMouseMoved(fCurrentPt);
		fLayoutArea.getVRuler().doMouseTrackMouseMoved(fCurrentPt);

		Rectangle r = getBounds();

		// The status bar is updated only when the palette button at index 0 is not selected.
		if (fLayoutArea.getPalette().getSelectedButtonIndex() != 0)
			fLayoutArea.getLayoutStatusBar().setPosition(null, new Point((int)r.getMinX(), (int)r.getMaxY()), new Point((int)r.getMaxX(), (int)r.getMinY()), false);

		g.dispose();
		g = null;
	}

	public void mouseReleased(MouseEvent event)
	{
		Graphics g = getXORGraphics(true);

		// erase the old marquee
		drawMarquee(g);

		g.dispose();
		g = null;

		// calculate bounds
		fCurrentPt = event.getPoint();

		// apply appropriate bounds to MQ start & end points
		if (fCurrentPt != null && fStartPt != null)
			constrainMarquee(event.isMetaDown());

	  	constrainBounds(fCurrentPt);
	}

	/**
	 * Returns null before any drag. Both corners are inclusive, so each size is one more than the
	 * difference. Example: start (10,20) and current (4,25) give x=4, y=20, w=7, h=6.
	 */
	Rectangle getBounds()
	{
		Rectangle r = null;

		if (fCurrentPt != null)
		{
			r = new Rectangle(fCurrentPt.x, fCurrentPt.y, 0, 0);

			if (fStartPt != null)
			{
				// using both MQ pts, figure out where the top corner of the MQ is
				int x = Math.min(fStartPt.x, fCurrentPt.x);
				int y = Math.min(fStartPt.y, fCurrentPt.y);
				int w = Math.abs(fCurrentPt.x - fStartPt.x);
				int h = Math.abs(fCurrentPt.y - fStartPt.y);

				r.x = x;
				r.y = y;
				r.width = w + 1;
				r.height = h + 1;
			}
		}

		return r;
	}

	protected abstract void constrainMarquee(boolean metaMask);

	private void drawMarquee(Graphics g)
	{
		Rectangle r = getBounds();

		// don't draw tiny MQs
		if (r != null && r.width > 2 && r.height > 2)
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}
}
