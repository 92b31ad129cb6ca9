/*
 * Paints the background only over the inner area not covered by visible opaque MWLightweight
 * descendants or by floaters of the top-level window's MWBorderLayout, then paints the children,
 * optionally through an Offscreen buffer. paint chooses the target Graphics, and bufferedPaint
 * runs background, insets and children in that order. paintBackground collects a fill area plus
 * covering rectangles and hands them to regionRects, which splits the area into uncovered pieces.
 * Rectangles are stored as runs of four ints (x, y, width, height) in static IntBuffers shared by
 * all panels, so that work happens inside one lock on sBufferLock.
 */
package com.mathworks.mwt;

import com.mathworks.util.IntBuffer;
import com.mathworks.util.Offscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Enumeration;

/**
  * Simple double-buffered, Insets-sensitive panel. If a MWPanel is opaque, it will
  * only fill in the background color in the inset region if given <b>true</b>
  * passed to setOpaqueInsets().
  *
  * The insets themselves will be filled in with the background color before
  * the children are painted.
  */

public class MWPanel extends MWContainer
{
	protected static final boolean CLIPPING_DEBUG= false;
	protected static final Color DEBUG_INSET_C= new Color(128, 255, 128);
	protected static final Color DEBUG_BG_C= new Color(255, 128, 128);

	// Shared scratch buffers, guarded by sBufferLock.
	private static Object sBufferLock= new Object();

	/**
	 * sChildRects holds the fill area followed by covering rects and sDrawRects receives the
	 * uncovered pieces; sInsert is the four-int scratch record used by insert, insertSorted and
	 * regionRects, so those helpers rely on the caller holding sBufferLock.
	 */
	private static IntBuffer sChildRects= new IntBuffer(64, 64);
	private static IntBuffer sDrawRects= new IntBuffer(64, 64);
	private static int[] sInsert= new int[4];

	private Offscreen fOffscreen;

	private Insets fInsets;
	private boolean fOpaqueInsets= true;

	public MWPanel(LayoutManager lm)
	{
		setLayout(lm);
	}

	public MWPanel()
	{
		this(new FlowLayout());
	}

	public Insets getInsets()
	{
		return fInsets == null ? super.getInsets() : fInsets;
	}

	public void setInsets(Insets i)
	{
		fInsets= i;
	}
	
	public void setOpaqueInsets(boolean flag)
	{
		fOpaqueInsets= flag;
	}

	public final boolean getOpaqueInsets()
	{
		return fOpaqueInsets;
	}

	public boolean getUseBackingStore()
	{
		return fOffscreen != null;
	}

	public void setUseBackingStore(boolean flag)
	{
		fOffscreen= flag ? new Offscreen(this) : null;
	}

	public void bufferedPaint(Graphics g)
	{
		Dimension sz= getSize();
		Insets ins= getInsets();

		try
		{
			// Any exception while filling the background ends this paint without drawing the
			// insets or children.
			paintBackground(g, sz, ins);
		}
		catch (Exception e)
		{
			return;
		}

		paintInsets(g, sz, ins);
		super.paint(g);
	}

	public void update(Graphics g)
	{
		// Calls paint directly, so nothing is cleared before painting.
		paint(g);
	}

	public void paint(Graphics g)
	{
		Graphics g2= g;

		if (fOffscreen != null)
		{
			g2= fOffscreen.startRender(g);
		}
		// startRender may return null, in which case nothing is painted and finishRender is not
		// called.
		if (g2 == null)		// nothing to render into
			return;

		bufferedPaint(g2);

		if (fOffscreen != null)
		{
			fOffscreen.finishRender(g);
		}
	}

	private void paintInsets(Graphics g, Dimension sz, Insets ins)
	{
		if (getOpaqueInsets())
		{
			int w= sz.width;
			int h= sz.height;
			
			int t= ins.top;
			int l= ins.left;
			int b= ins.bottom;
			int r= ins.right;

			g.setColor(getBackground());

			// Top and bottom bands span the full width, while left and right bands cover only the
			// height between them: 100x50 with insets of 5 gives (0,0,100,5), (0,45,100,5),
			// (0,5,5,40) and (95,5,5,40).
			if (t > 0)
				g.fillRect(0, 0, w, t);
			if (b > 0)
				g.fillRect(0, h-b, w, b);
			if (l > 0)
				g.fillRect(0, t, l, h-t-b);
			if (r > 0)
				g.fillRect(w-r, t, r, h-t-b);
		}
	}

	private void paintBackground(Graphics g, Dimension sz, Insets ins)
	{
		if (isOpaque())
		{
			synchronized (sBufferLock)
			{
				// The inner rectangle is clipped to the Graphics clip bounds, so only the area
				// being repainted is split up.
				Rectangle recSrc= new Rectangle(ins.left, ins.top, sz.width-ins.left-ins.right, sz.height-ins.top-ins.bottom);
				Rectangle recClip= recSrc.intersection(g.getClipBounds());

				// The first entry is the area to fill; the rest are the opaque
				// areas covering it, sorted by y.
				sChildRects.setSize(0, false);
				insert(0, recClip.x, recClip.y, recClip.width, recClip.height, sChildRects);

				clipOpaqueDescendants(this, recClip, this, sChildRects);

				clipFloaters(this, recClip, sChildRects);

				sDrawRects.setSize(0, false);
				regionRects(sChildRects, 0, sDrawRects);

				g.setColor(getBackground());
				for (int i= 0; i < sDrawRects.length(); i+=4)
					g.fillRect(sDrawRects.getAt(i), sDrawRects.getAt(i+1), sDrawRects.getAt(i+2), sDrawRects.getAt(i+3));
			}
		}
	}

	private static void clipOpaqueDescendants(Container anchor, Rectangle clip, Container testParent, IntBuffer intBuf)
	{
		for (int i= 0; i < testParent.getComponentCount(); i++)
		{
			Component c= testParent.getComponent(i);
			if (c.isVisible())
			{
				Rectangle r= c.getBounds();

				// bring the bounds into the anchor's coordinates
				if (testParent != anchor)
				{
					MWUtils.mapFromComponentToComponent(r, testParent, anchor);
				}

				if (r.intersects(clip))
				{
					// An opaque MWLightweight covers its whole subtree, so the search stops there;
					// other containers are searched for opaque children, and invisible components
					// are skipped along with their children.
					if (c instanceof MWLightweight && ((MWLightweight) c).isOpaque())
					{
						insertSorted(r.x, r.y, r.width, r.height, intBuf);
					}
					else if (c instanceof Container)
					{
						clipOpaqueDescendants(anchor, clip, (Container) c, intBuf);
					}
				}
			}
		}
	}

	private static void clipFloaters(Container anchor, Rectangle clip, IntBuffer intBuf)
	{
		// Floaters belong to the top-level window's layout, so their bounds are mapped from that
		// window into the anchor's coordinates.
		Window w= MWUtils.getTopLevelWindow(anchor);

		LayoutManager lm= w.getLayout();
		if (lm instanceof MWBorderLayout)
		{
			if (((MWBorderLayout) lm).getFloaterCount() > 0)
			{
				Enumeration e= ((MWBorderLayout) lm).getFloaters().elements();
				while (e.hasMoreElements())
				{
					Component floater= (Component) e.nextElement();

					if (floater.isVisible())
					{
						Rectangle r= floater.getBounds();
						MWUtils.mapFromComponentToComponent(r, w, anchor);

						if (r.intersects(clip))
							insertSorted(r.x, r.y, r.width, r.height, intBuf);
					}
				}
			}
		}
	}

	private static void insert(int idx, int x, int y, int w, int h, IntBuffer intBuf)
	{
		sInsert[0]= x;
		sInsert[1]= y;
		sInsert[2]= w;
		sInsert[3]= h;
		intBuf.insert(idx, sInsert);
	}

	private static void insertSorted(int x, int y, int w, int h, IntBuffer intBuf)
	{
		sInsert[0]= x;
		sInsert[1]= y;
		sInsert[2]= w;
		sInsert[3]= h;

		// entries after the first stay sorted by y
		int i= 4;
		// The search starts after entry 0 and stops at the first entry whose y is not smaller, so
		// a rect with an equal y goes in front of existing ones.
		while (i < intBuf.length() && intBuf.getAt(i+1) < y)
			i+=4;
		intBuf.insert(i, sInsert);
	}

	/*
	 * Appends to intOut the parts of the rect at sub that are not covered
	 * by any of the rects that follow it in intBuf.
	 */
	private static void regionRects(IntBuffer intBuf, int sub, IntBuffer intOut)
	{
		int x= intBuf.getAt(sub+0);
		int y= intBuf.getAt(sub+1);
		int w= intBuf.getAt(sub+2);
		int h= intBuf.getAt(sub+3);

		sInsert[0]= x;
		sInsert[1]= y;
		sInsert[2]= w;
		sInsert[3]= h;

		sub+= 4;

		if (sub == intBuf.length())
			intOut.append(sInsert);
		else
		{
			// Covering rects that miss this area are skipped; if none hits it, the whole area is
			// output.
			while (sub < intBuf.length() && !intersect(intBuf.getAt(sub+0), intBuf.getAt(sub+1),
													   intBuf.getAt(sub+2), intBuf.getAt(sub+3),
													   x, y, w, h))
														sub+= 4;

			if (sub == intBuf.length())
				intOut.append(sInsert);
			else
			{
				int x2= intBuf.getAt(sub+0);
				int y2= intBuf.getAt(sub+1);
				int w2= intBuf.getAt(sub+2);
				int h2= intBuf.getAt(sub+3);

				// Area (0,0,100,100) minus (20,30,40,10) outputs the top strip (0,0,100,30), then
				// through recursion the bottom (0,40,100,60), left (0,30,20,10) and right
				// (60,30,40,10).
				if (y2 > y)
				{
					// strip above the covering rect
					sInsert[0]= x;
					sInsert[1]= y;
					sInsert[2]= w;
					sInsert[3]= y2 - y;
					// Appended before any recursive call, since those calls overwrite sInsert.
					intOut.append(sInsert);
				}

				if (y2+h2 < y+h)
				{
					// strip below the covering rect
					intBuf.setAt(sub+0, x);
					// Each remaining piece is written into the covering rect's slot and recursed
					// from there, so it is tested only against rects after that slot.
					intBuf.setAt(sub+1, y2+h2);
					intBuf.setAt(sub+2, w);
					intBuf.setAt(sub+3, y+h-(y2+h2));
					regionRects(intBuf, sub, intOut);
				}

				// Left and right strips take only the vertical overlap of the two rects, so they
				// don't repeat the top and bottom strips.
				int ny= Math.max(y, y2);
				int nh= Math.min(y+h, y2+h2) - ny;

				if (x2 > x)
				{
					// strip to the left of the covering rect
					intBuf.setAt(sub+0, x);
					intBuf.setAt(sub+1, ny);
					intBuf.setAt(sub+2, x2-x);
					intBuf.setAt(sub+3, nh);
					regionRects(intBuf, sub, intOut);
				}

				if (x2+w2 < x+w)
				{
					// strip to the right of the covering rect
					intBuf.setAt(sub+0, x2+w2);
					intBuf.setAt(sub+1, ny);
					intBuf.setAt(sub+2, x+w-(x2+w2));
					intBuf.setAt(sub+3, nh);
					regionRects(intBuf, sub, intOut);
				}

				// restore work buffer
				intBuf.setAt(sub+0, x2);
				intBuf.setAt(sub+1, y2);
				intBuf.setAt(sub+2, w2);
				intBuf.setAt(sub+3, h2);
			}
		}
	}

	private static boolean intersect(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		// Comparisons are strict, so rects that only share an edge, such as (0,0,10,10) and
		// (10,0,5,5), don't intersect.
		return x+w>x2 && y+h>y2 && x<x2+w2 && y<y2+h2;
	}
}
